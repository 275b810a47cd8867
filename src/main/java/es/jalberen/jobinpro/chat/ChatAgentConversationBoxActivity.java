/*
 * Shows the current user's support chat with an agent, stored in Parse. On create it looks up the
 * user's AgentChatConversation, then loads that conversation's AgentChatMessage rows oldest first
 * into chatMessagesList, marks unread agent messages as read, and subscribes a live query for new
 * agent messages. Text is sent through the "saveMessage" cloud function. Images are picked in
 * GetImageActivity, uploaded as a ParseFile, sent through "sendChatToAgent" and added to the list.
 * onStart and onStop set a "ChatAgentInstance" preference flag and subscribe or unsubscribe the
 * live query.
 */
package es.jalberen.jobinpro.chat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseCloud;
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
import es.jalberen.jobinpro.mvp.model.ChatConversationObject;
import es.jalberen.jobinpro.resources.dividers.VerticalDivider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ChatAgentConversationBoxActivity extends AppCompatActivity{
    private final String TAG = "ChatAgentConver";

    private Context mContext;

    private EditText etSend;

    /**
     * Filled in place (cleared, then appended to) and never reassigned; the adapter is built over
     * it, and each single append is followed by insertChat.
     */
    private ArrayList<ChatConversationObject> chatMessagesList = new ArrayList<>();

    private RecyclerView rvConversation;

    private AdapterConversation adapter;

    /**
     * Null until the lookup in downloadConversation succeeds; sendText and onStart check it before
     * using it.
     */
    private ParseObject agentChatConversation;

    /**
     * The client and its query are kept together so onStopParseQuery can unsubscribe the same
     * query it subscribed.
     */
    private ParseLiveQueryClient liveQueryAgentChatMessage;

    private ParseQuery<ParseObject> queryAgentChatMessage;

    public ChatAgentConversationBoxActivity() {
        mContext = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_conversation_box);
        RelativeLayout btBack = (RelativeLayout) findViewById(R.id.btBack);
        rvConversation = (RecyclerView) findViewById(R.id.rvConversation);
        RelativeLayout btSend = (RelativeLayout) findViewById(R.id.btSend);
        RelativeLayout btAdd = (RelativeLayout) findViewById(R.id.btAdd);
        View btPhone = findViewById(R.id.btPhone);
        btPhone.setVisibility(View.GONE);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        // Stacking from the end keeps a short conversation at the bottom of the screen, next to
        // the input field.
        llm.setStackFromEnd(true);
        rvConversation.setLayoutManager(llm);
        rvConversation.addItemDecoration(new VerticalDivider(mContext, R.dimen.grid_offset_job));
        // Created here but attached to the RecyclerView only after the message history has loaded
        // in downloadChats.
        adapter = new AdapterConversation(mContext, chatMessagesList);
        // Runs the chain lookup → setData → downloadChats → live subscription; the progress dialog
        // stays up until the history query finishes.
        downloadConversation();

        managementButtons mbmb = new managementButtons();
        btBack.setOnClickListener(mbmb);
        btSend.setOnClickListener(mbmb);
        btAdd.setOnClickListener(mbmb);
    }

    private void downloadConversation() {
        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setIndeterminate(true);
        pd.setMessage(getString(R.string.messageLoading));
        pd.setCancelable(false);
        pd.show();
        Log.d("usuario ver",ParseUser.getCurrentUser().getObjectId());
        ParseQuery<ParseObject> query = ParseQuery.getQuery("AgentChatConversation");
        // The user is matched with the string "_User$" plus objectId rather than a ParseUser
        // pointer; downloadChats builds its conversation filter in the same form.
        query.whereEqualTo("User", "_User$" +
                ParseUser.getCurrentUser().getObjectId());
        // Takes the first matching conversation; any error, including finding none, goes to the
        // else branch.
        query.getFirstInBackground((parseObject, e) -> {
            if (e == null) {
                agentChatConversation = parseObject;
                parseObject.getObjectId();
                agentChatConversation.getCreatedAt();
                Log.d("id q envio", "" + agentChatConversation.getObjectId());
                // setData assigns etSend, which sendText reads; sendText returns early until
                // agentChatConversation is set, so the field is ready by then.
                setData();
                downloadChats(pd);
                // The first onStart ran before this lookup finished and skipped subscribing, so
                // the first subscription happens here.
                onStartParseQuery();
            } else {
                // On failure only the dialog is closed: no conversation is set, so sends and later
                // onStart subscriptions do nothing.
                Log.e(TAG, "agentChatConversationReceived: " + e.getMessage());
                if (pd.isShowing() && pd != null){
                    if (pd.isShowing())
                        pd.dismiss();
                }
            }
        });
    }

    private void setData() {
        TextView tvName = (TextView) findViewById(R.id.tvName);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        etSend = (EditText) findViewById(R.id.etSend);
        // The same font asset is applied to the name, the title and the input field.
        Typeface space_age = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        tvName.setTypeface(space_age);
        Typeface hurme = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        tvTitle.setTypeface(hurme);
        etSend.setTypeface(hurme);

        tvName.setText(R.string.jobinAgent);
        tvTitle.setText(R.string.jobinSupport);
    }

    private void downloadChats(final ProgressDialog pd) {
        // Clearing first keeps a repeated call from duplicating the history.
        chatMessagesList.clear();

        Log.d("chat de camara",agentChatConversation.getObjectId());
        ParseQuery<ParseObject> query = ParseQuery.getQuery("AgentChatMessage");
        query.whereEqualTo("ChatConversation", "AgentChatConversation$" + agentChatConversation.getObjectId());
        // Only these fields are fetched; the sender is reduced to its objectId.
        query.selectKeys(Arrays.asList("Text", "Read", "Image", "User.objectId"));
        query.orderByAscending("createdAt");
        query.findInBackground((list, e) -> {
            if (e == null && chatMessagesList != null) {
                Log.d("mensajes",": "+list.size());
                for (int x = 0; x < list.size(); x++){
                    chatMessagesList.add(ChatConversationObject.getChatAgentInstance(list.get(x)));

                    // Unread messages with no User field, the same set the live query watches, are
                    // marked read and saved without waiting for the result.
                    if (!list.get(x).getBoolean("Read") && !list.get(x).has("User")){
                        list.get(x).put("Read", true);
                        list.get(x).saveInBackground();
                    }
                }
                // Attaching the adapter only now means its first layout already holds the whole
                // history.
                rvConversation.setAdapter(adapter);
                rvConversation.smoothScrollToPosition(chatMessagesList.size());
            } else {
                if (e != null)
                Log.e(TAG, "downloadChats: " + e.getMessage());
            }
            // Reached on both success and failure, so the dialog is always dismissed once the
            // query returns.
            if (pd.isShowing() && pd != null){
                if (pd.isShowing())
                    pd.dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is true from onStart until onStop, the span in which the screen is visible.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putBoolean("ChatAgentInstance", true);
        editor.apply();
        // Null on the first start because the lookup is asynchronous; on later starts this
        // restores the subscription removed in onStop.
        if (agentChatConversation != null)
            onStartParseQuery();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putBoolean("ChatAgentInstance", false);
        editor.apply();
        // Unsubscribes whenever the screen leaves the foreground; onStart subscribes again once
        // the conversation has loaded.
        onStopParseQuery();
    }

    private void sendText() {
        if (agentChatConversation == null) return;
        String text = etSend.getText().toString();
        // Empty input is ignored.
        if(text.isEmpty()) return;

        HashMap<String, Object> params = new HashMap<>();
        params.put("text", text);
        params.put("chatSalaId", agentChatConversation.getObjectId());
        params.put("user", ParseUser.getCurrentUser().getObjectId());

        // Nothing is added to chatMessagesList here; the live query only reports messages that
        // have no User.
        ParseCloud.callFunctionInBackground("saveMessage", params, (object, e) -> {
            if (e != null)
                Log.e(TAG, "sendText:sendChatToAgent:" + e.getMessage());
        });
        // The field is cleared as soon as the call is queued, before its result arrives.
        etSend.getText().clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) return;
        // Only request code 200, the one btAdd uses, is handled; the picked image path comes from
        // the "RESULT" extra.
        if (requestCode != 200) return;

        sendImage(data.getStringExtra("RESULT"));
    }

    private void sendImage(String path) {
        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setIndeterminate(true);
        pd.setMessage(getString(R.string.messageLoading));
        pd.setCancelable(false);
        pd.show();

        // The file is uploaded first so that its URL exists when the cloud function is called.
        final ParseFile file = new ParseFile(new File(path));
        file.saveInBackground((SaveCallback) e -> {
            if (e == null) {

                HashMap<String, Object> params = new HashMap<>();
                params.put("imageUrl", file.getUrl());

                ParseCloud.callFunctionInBackground("sendChatToAgent", params, (object, e1) -> {
                    if (e1 == null) {
                        // The cloud result, cast to String, and the file URL build the local
                        // entry, so the image appears without waiting for the live query.
                        chatMessagesList.add(ChatConversationObject.getChatImageInstance((String) object, file.getUrl()));
                        insertChat();
                    } else {
                        Log.e(TAG, "sendImage:sendChatToAgent:" + e1.getMessage());
                    }

                    if (pd.isShowing() && pd != null){
                        if (pd.isShowing())
                            pd.dismiss();
                    }
                });

            } else {
                Log.e(TAG, "sendImage:saveInBackground:" + e.getMessage());
                if (pd.isShowing() && pd != null){
                    if (pd.isShowing())
                        pd.dismiss();
                }
            }
        });
    }

    private class managementButtons implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btSend:
                    sendText();
                    break;
                case R.id.btBack:
                    finish();
                    break;
                case R.id.btAdd:
                    Intent intentCamera = new Intent(mContext, GetImageActivity.class);
                    intentCamera.putExtra("FROM_CHAT_CONVERSATION", false);
                    // Request code 200 is the one onActivityResult checks.
                    startActivityForResult(intentCamera, 200);
                    break;
            }
        }
    }

    private void onStopParseQuery() {
        // The live query is only set up once the conversation has been loaded
        if (liveQueryAgentChatMessage != null) {
            // Unsubscribing before disconnecting ends this screen's subscription;
            // onStartParseQuery gets a client again on the next start.
            liveQueryAgentChatMessage.unsubscribe(queryAgentChatMessage);
            liveQueryAgentChatMessage.disconnect();
        }
    }

    private void onStartParseQuery() {
        liveQueryAgentChatMessage = ParseLiveQueryClient.Factory.getClient();
        queryAgentChatMessage = ParseQuery.getQuery("AgentChatMessage");
        // Here the conversation is passed as the object itself, not as the
        // "AgentChatConversation$" string used in downloadChats.
        queryAgentChatMessage.whereEqualTo("ChatConversation", agentChatConversation);
        queryAgentChatMessage.whereDoesNotExist("User");
        SubscriptionHandling<ParseObject> subscriptionHandling = liveQueryAgentChatMessage.subscribe(queryAgentChatMessage);
        subscriptionHandling.handleEvents((query, event, object) -> {
            if (event == SubscriptionHandling.Event.CREATE) {
                // Each new agent message is marked read and saved first; it is added to the list
                // only if that save succeeds, so a message whose save fails is not shown.
                object.put("Read", true);
                object.saveInBackground(e -> {
                    if (e == null) {
                        chatMessagesList.add(ChatConversationObject.getChatAgentLiveInstance(object));
                        insertChat();
                    }
                });
            }
        });
    }


    private void insertChat() {
        // Posted to the UI thread because it is called from Parse callbacks that update the
        // adapter.
        runOnUiThread(() -> {
            // Assumes exactly one item was just appended: a list growing from 4 to 5 entries
            // notifies position 4.
            adapter.notifyItemInserted(chatMessagesList.size() - 1);
            rvConversation.smoothScrollToPosition(chatMessagesList.size());
        });
    }
}
