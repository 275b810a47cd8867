/*
 * Runs the user's support chat with an agent on Parse. onCreate builds the list, and
 * downloadConversation then finds the current user's AgentChatConversation. On success it fills
 * the header, loads the unread messages with downloadChats and subscribes through LiveQuery to new
 * messages that have no User. chatMessagesList is shared with the adapter: downloads, live events
 * and sent images append to it in place, and insertChat tells the adapter about the newest entry.
 * Text goes out through the saveMessage cloud call and images through a file upload followed by
 * sendChatToAgent, while onStart and onStop toggle a preference flag and the subscription.
 */
package es.jalberen.jobinpro.chat;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.livequery.ParseLiveQueryClient;
import com.parse.livequery.SubscriptionHandling;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.adapters.AdapterConversation;
import es.jalberen.jobinpro.getImage.GetImageActivity;
import es.jalberen.jobinpro.home.HomeActivity;
import es.jalberen.jobinpro.mvp.model.ChatConversationObject;
import es.jalberen.jobinpro.mvp.model.CloudResponse;
import es.jalberen.jobinpro.resources.dividers.VerticalDivider;
import es.jalberen.jobinpro.resources.parse.ParseHttpsCloud;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Actividad para tener el chat con el soporte.
 */
public class ChatAgentConversationSendActivity  extends AppCompatActivity {
    // UIs
    public TextView servicios_ingresando;
    private RecyclerView rvConversation;
    private EditText etSend;
    private AdapterConversation adapter;
    private final String TAG = "ChatAgentConver";
    /**
     * The activity itself serves as the context for dialogs, intents, typefaces and preferences.
     */
    private Context mContext = this;
    /**
     * The one list handed to the adapter, so items must be added to it in place; downloadChats
     * clears it before each load.
     */
    private ArrayList<ChatConversationObject> chatMessagesList = new ArrayList<>();
    /**
     * Stays null until the conversation query succeeds; sendText and onStart check it before using
     * it.
     */
    private ParseObject agentChatConversation;
    /**
     * The rating dialog, replaced by a new instance each time openRateDialog runs.
     */
    Dialog dialog;

    // LiveQuery
    private ParseLiveQueryClient liveQueryAgentChatMessage;
    /**
     * Kept in a field so onStopParseQuery can unsubscribe the same query object it subscribed
     * with.
     */
    private ParseQuery<ParseObject> queryAgentChatMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_conversation_send);

        // Inicializamos las vistas.
        RelativeLayout backButton = this.findViewById(R.id.btBack);
        rvConversation = this.findViewById(R.id.rvConversation);
        servicios_ingresando = this.findViewById(R.id.textView4);
        RelativeLayout sendButton = this.findViewById(R.id.btSend);
        RelativeLayout btCamera = this.findViewById(R.id.btAdd);
        RelativeLayout btboxSend = this.findViewById(R.id.btPhone2);
        View btPhone = this.findViewById(R.id.btPhone);
        btPhone.setVisibility(View.GONE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Fills the list from the bottom, so with oldest-first ordering the newest messages sit
        // next to the input box.
        layoutManager.setStackFromEnd(true);
        rvConversation.setLayoutManager(layoutManager);

        rvConversation.addItemDecoration(new VerticalDivider(this.mContext, R.dimen.grid_offset_job));

        // Inicializamos el adaptador.
        adapter = new AdapterConversation(mContext, chatMessagesList);

        // The download is asynchronous, so the listeners below work before it finishes; sendText
        // returns early until the conversation and etSend are set.
        downloadConversation();

        // Insertamos los listeners
        backButton.setOnClickListener(new managementButtons());
        sendButton.setOnClickListener(new managementButtons());
        btCamera.setOnClickListener(new managementButtons());
        btboxSend.setOnClickListener(new managementButtons());
    }

    /**
     * Descargamos los mensajes.
     */
    private void downloadConversation(){
        // A local, non-cancelable dialog that blocks input until downloadChats or the error branch
        // dismisses it; it hides the dialog field inside this method.
        ProgressDialog dialog = new ProgressDialog(this.mContext);
        dialog.setIndeterminate(true);
        dialog.setMessage(this.getString(R.string.messageLoading));
        dialog.setCancelable(false);
        dialog.show();

        // Obtenemos la conversación.
        Log.d("usuario", ParseUser.getCurrentUser().toString());
        ParseQuery<ParseObject> conversationQuery = ParseQuery.getQuery("AgentChatConversation");
        conversationQuery.whereEqualTo("User", ParseUser.getCurrentUser());

        // Only the first matching conversation is used; a failed query, including one with no
        // match, goes to the else branch.
        conversationQuery.getFirstInBackground((conversation, e) -> {
            if (e == null) {
                agentChatConversation = conversation;
                Log.d("app", "");
                // setData must run first because it binds etSend, which sendText needs; the live
                // subscription starts only after the conversation is known.
                this.setData();
                this.downloadChats(dialog);

                // escuchamos el nuevo mensaje.
                this.onStartParseQuery();
            } else {
                // On failure only the dialog is closed, so agentChatConversation stays null and
                // sending and live updates remain off.
                Log.e(this.TAG, "agentChatConversationReceived: " + e.getMessage());
                if (dialog.isShowing() && dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });

    }

    /**
     * Ingresamos los datos en el diseño.
     */
    private void setData(){
        TextView tvName = this.findViewById(R.id.tvName);
        TextView tvTitle = this.findViewById(R.id.tvTitle);
        // etSend is bound here rather than in onCreate, which is why sendText guards against it
        // being null.
        etSend = this.findViewById(R.id.etSend);

        // Inicializamos el tipo de texto.
        Typeface typefaceBold =
                Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        // Both typefaces load the same regular font file, so name and title look alike.
        tvName.setTypeface(typefaceBold);
        Typeface typefaceRegular =
                Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        tvTitle.setTypeface(typefaceRegular);
        etSend.setTypeface(typefaceRegular);

        // Ingresamos los datos
        tvName.setText(R.string.jobinAgent);
        tvTitle.setText(R.string.jobinSupport);
    }

    /**
     * Descargamos los mensajes del chat.
     * @param dialog Dialog de descarga.
     */
    private void downloadChats(ProgressDialog dialog){
        // Recogemos los mensajes no leídos.
        chatMessagesList.clear();
        Log.d("chat de camara" , agentChatConversation.getObjectId());

        ParseQuery<ParseObject> chatMessageQuery = ParseQuery.getQuery("AgentChatMessage");
        chatMessageQuery.whereEqualTo("ChatConversation", "AgentChatConversation$" + agentChatConversation.getObjectId());
        // Only unread messages are fetched, so messages marked read on an earlier visit do not
        // reappear.
        chatMessageQuery.whereEqualTo("Read", false);
        // Only these fields come back, so other fields are not available on the returned objects.
        chatMessageQuery.selectKeys(Arrays.asList("Text", "Read", "Image", "User.objectId"));
        // Oldest first, matching the bottom-stacked layout.
        chatMessageQuery.orderByAscending("createdAt");

        chatMessageQuery.findInBackground((chatMessageObjects, error) -> {
            if (error == null && chatMessagesList != null) {

                Log.d("mensajes", ": " + chatMessageObjects.size()) ;

                // Shows how many unread messages were fetched; for example, three results display
                // "3".
                servicios_ingresando.setText(String.valueOf(chatMessageObjects.size()));

                for (int i = 0; i < chatMessageObjects.size(); i++) {
                    chatMessagesList.add(ChatConversationObject.getChatAgentInstance(chatMessageObjects.get(i)));
                    // Read is already false because of the query filter, so this check in effect
                    // selects messages with no User; each one is saved back as read in a separate
                    // background save whose result is not awaited.
                    if (!chatMessageObjects.get(i).getBoolean("Read") && !chatMessageObjects.get(i).has("User")) {
                        chatMessageObjects.get(i).put("Read", true);
                        chatMessageObjects.get(i).saveInBackground();
                    }
                }

                // The adapter is attached only after the first load succeeds, and then the list
                // scrolls toward its end.
                rvConversation.setAdapter(adapter);
                rvConversation.smoothScrollToPosition(chatMessagesList.size());
            } else if (error != null) {
                Log.e(this.TAG, "downloadChats: " + error.getMessage());
            }
            // Runs after both success and error, so the loading dialog never stays open once the
            // query returns.
            if (dialog.isShowing() && dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Enviamos el mensaje al agente.
     */
    private void sendText(){
        if (this.etSend == null || agentChatConversation == null) return;
        String text = this.etSend.getText().toString();
        // Empty input sends nothing, but text made only of whitespace is still sent.
        if (text.isEmpty()) return;

        try {
            // The payload carries the text, the conversation id and the sender's user id for the
            // saveMessage cloud call.
            JSONObject msg = new JSONObject();
            msg.put("text", text);
            msg.put("chatSalaId", agentChatConversation.getObjectId());
            msg.put("user", ParseUser.getCurrentUser().getObjectId());

            new ParseHttpsCloud("saveMessage", msg) {

                @Override
                protected void onPostExecute(CloudResponse response) {
                    // The rating dialog opens after every response, before the result is checked
                    // and even when the response is null.
                    openRateDialog();

                    // A null response, or one whose type is not SUCCESS, is ignored; otherwise
                    // result.status is read and only "succeeded" is logged.
                    if((response != null) && (response.getType().equals("SUCCESS"))){
                        try {
                            JSONObject resultService = new JSONObject(response.getResult());
                            String result = resultService.getJSONObject("result").getString("status");
                            if(result.equals("succeeded")){
                                Log.e("ois" , "bien ");
                            }
                        } catch (JSONException e) {
                        }
                    }
                }
            }.execute();

        } catch (JSONException e) {
            Log.e(TAG, "createStripeSubscription: fetchInBackground: ", e );
        }
        // Clears the field as soon as the call is started, without waiting for it; the sent text
        // is not added to chatMessagesList here.
        etSend.getText().clear();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SharedPreferences.Editor preferencesEditor =
                PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        // Set to true while the screen is visible and to false in onStop; apply writes in the
        // background.
        preferencesEditor.putBoolean("ChatAgentInstance", true);
        preferencesEditor.apply();

        // Volvemos a escuchar si la conversación ya se descargó.
        if (agentChatConversation != null) this.onStartParseQuery();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SharedPreferences.Editor preferencesEditor =
                PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        preferencesEditor.putBoolean("ChatAgentInstance", false);
        preferencesEditor.apply();

        // Dejamos de escuchar por un nuevo mensaje.
        this.onStopParseQuery();
    }

    /**
     * Dejamos de escuchar los nuevos mensajes.
     */
    private void onStopParseQuery(){
        // La suscripción solo existe si la conversación ya se descargó.
        if (liveQueryAgentChatMessage == null || queryAgentChatMessage == null) return;
        // Unsubscribes and then disconnects; the next onStart builds a new client and query, so
        // listening can resume.
        liveQueryAgentChatMessage.unsubscribe(queryAgentChatMessage);
        liveQueryAgentChatMessage.disconnect();
    }

    /**
     * Comenzamos a escuchar los nuevos mensajes.
     */
    private void onStartParseQuery(){
        // Creates a new client and query on every call, overwriting the fields so onStopParseQuery
        // always acts on the latest pair.
        liveQueryAgentChatMessage = ParseLiveQueryClient.Factory.getClient();
        queryAgentChatMessage = ParseQuery.getQuery("AgentChatMessage");
        // Matches the conversation object itself, and excluding messages with a User keeps the
        // user's own messages out.
        queryAgentChatMessage.whereEqualTo("ChatConversation", agentChatConversation);
        queryAgentChatMessage.whereDoesNotExist("User");

        SubscriptionHandling<ParseObject> subscriptionHandling = liveQueryAgentChatMessage.subscribe(queryAgentChatMessage);
        subscriptionHandling.handleEvents((query, event, parseObject) -> { // Otros eventos : DELETE, UPDATE, etc..
            // Only CREATE events are handled; every other event is ignored.
            if (event == SubscriptionHandling.Event.CREATE) {
                // The message is first marked read on the server and appended only if that save
                // succeeds, so a failed save leaves it out of the list.
                parseObject.put("Read", true);
                parseObject.saveInBackground(e -> {
                    if (e == null) {
                        chatMessagesList.add(ChatConversationObject.getChatAgentLiveInstance(parseObject));
                        // insertChat posts to the UI thread because this callback does not run
                        // there.
                        insertChat();
                    }
                });
            }
        });
    }

    private void openRateDialog() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_review);
        Button dialogButton =  dialog.findViewById(R.id.button1);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts HomeActivity with request code 200, the same code used for the image
                // picker and the box screen.
                Intent intent = new Intent(mContext, HomeActivity.class);
                startActivityForResult(intent, 200);
            }
        });


        dialog.show();
        // The width is set after show() so the dialog spans the screen width and wraps its content
        // height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; the RESULT_CANCELED case compares the request code
        // with that constant's value of 0.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RESULT_CANCELED:
                    return;
                case 200:
                    // Any RESULT_OK result with request code 200 is treated as an image and must
                    // carry a file path in the "RESULT" extra.
                    this.sendImage(data.getStringExtra("RESULT"));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Enviamos la image tomada.
     * @param path Lugar donde está la image.
     */
    private void sendImage(String path) {

        ProgressDialog dialog = new ProgressDialog(this.mContext);
        dialog.setIndeterminate(true);
        dialog.setMessage(this.getString(R.string.messageLoading));
        dialog.setCancelable(false);
        dialog.show();

        // Two steps: upload the local file, then pass its URL to the sendChatToAgent cloud
        // function.
        final ParseFile file = new ParseFile(new File(path));
        file.saveInBackground((SaveCallback) e -> {
            if (e == null){
                final HashMap<String, Object> params = new HashMap<>();
                params.put("imageUrl", file.getUrl());

                ParseCloud.callFunctionInBackground("sendChatToAgent", params, (object, exception) -> {
                    if (exception == null){
                        // The function's result is cast to String and combined with the file URL
                        // to build the local entry, which is added only when the call succeeds.
                        chatMessagesList.add(ChatConversationObject.getChatImageInstance((String) object, file.getUrl()));
                        insertChat();
                    } else {
                        Log.e(TAG, "sendImage:sendChatToAgent:" + exception.getMessage());
                    }

                    // Dismisses the dialog whether the cloud call succeeded or failed.
                    if (dialog.isShowing() && dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                // A failed upload logs the error, closes the dialog and never calls the cloud
                // function.
                Log.e(TAG, "sendImage:saveInBackground:" + e.getMessage());
                if (dialog.isShowing() && dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Insertamos en el RecyclerView uno nuevo.
     */
    private void insertChat(){
        runOnUiThread(() -> {
            // Must run after the item is appended: with five items it reports position 4 as
            // inserted.
            adapter.notifyItemInserted(this.chatMessagesList.size() - 1);
            rvConversation.smoothScrollToPosition(this.chatMessagesList.size());
        });
    }

    /**
     * Manejamos los click de los botones.
     */
    private class managementButtons implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A single listener class serves all four buttons and branches on the clicked view's
            // id.
            switch (v.getId()) {
                case R.id.btBack:
                    finish();
                    break;
                case R.id.btPhone2:
                     Intent intent = new Intent(mContext, ChatAgentConversationBoxActivity.class);
                     // Opens the box screen with request code 200, so a RESULT_OK result from it
                     // goes to sendImage.
                     startActivityForResult(intent, 200);
                    break;

                case R.id.btSend:
                    sendText();
                    break;
                case R.id.btAdd:
                    Intent intentT = new Intent(mContext, GetImageActivity.class);
                    // Tells GetImageActivity to run with FROM_CHAT_CONVERSATION set to false; its
                    // result returns through onActivityResult with code 200.
                    intentT.putExtra("FROM_CHAT_CONVERSATION", false);
                    startActivityForResult(intentT, 200);
                    break;
                default:
                    break;
            }
        }
    }
}
