/*
 * Runs a support chat between the signed-in Parse user and an agent. On creation it looks up the
 * user's AgentChatConversation. Once that returns, it fills the header, loads that conversation's
 * messages into the list shared with the adapter, and subscribes a live query that adds new agent
 * messages to the list. Text is sent through the cloud function saveMessage. An image picked in
 * GetImageActivity is uploaded as a ParseFile, passed to the cloud function sendChatToAgent and
 * appended locally. onStart and onStop set a shared-preference flag and recreate or drop the
 * subscription.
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
import es.jalberen.jobinpro.mvp.model.ChatConversationObject;
import es.jalberen.jobinpro.resources.dividers.VerticalDivider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ChatAgentConversationActivity extends AppCompatActivity {
    private final String TAG = "ChatAgentConver";
    private Context mContext;
    private RecyclerView rvConversation;
    private AdapterConversation adapter;
    /**
     * Owned by this activity and handed to the adapter once, so every add or clear here changes
     * what the adapter shows; insertChat sends the matching notification.
     */
    private ArrayList<ChatConversationObject> chatMessagesList;
    /**
     * Stays null until the first query in downloadConversation succeeds; sendText, onStart and the
     * live query all read it.
     */
    private ParseObject agentChatConversation;
    private EditText etSend;

    /**
     * Kept together with the query below so onStopParseQuery can unsubscribe the same query object
     * it subscribed.
     */
    private ParseLiveQueryClient liveQueryAgentChatMessage;
    private ParseQuery<ParseObject> queryAgentChatMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_conversation_send);
        mContext = this;
        chatMessagesList = new ArrayList<>();
        RelativeLayout btBack = findViewById(R.id.btBack);
        rvConversation = findViewById(R.id.rvConversation);
        RelativeLayout btSend = findViewById(R.id.btSend);
        RelativeLayout btAdd = findViewById(R.id.btAdd);
        findViewById(R.id.btPhone).setVisibility(View.GONE);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Anchors content to the bottom, so a short conversation sits just above the input field,
        // as chat screens usually do.
        linearLayoutManager.setStackFromEnd(true);
        rvConversation.setLayoutManager(linearLayoutManager);
        rvConversation.addItemDecoration(new VerticalDivider(mContext, R.dimen.grid_offset_job));
        // The adapter is built here but attached only in downloadChats, after the list is filled.
        adapter = new AdapterConversation(mContext, chatMessagesList);

        // Starts the async chain; setData, downloadChats and onStartParseQuery all run from its
        // success callback.
        downloadConversation();

        btBack.setOnClickListener(new managementButtons());
        btSend.setOnClickListener(new managementButtons());
        btAdd.setOnClickListener(new managementButtons());
    }

    /**
     * Shows a modal, non-cancelable dialog and fetches the first AgentChatConversation whose User
     * is the current user. Only SlackChannelID is selected because the object is used just as a
     * pointer and for its objectId. On failure the dialog is closed and nothing else is set up, so
     * the screen stays empty.
     */
    private void downloadConversation(){
        ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.messageLoading));
        progressDialog.setCancelable(false);
        progressDialog.show();
        Log.d("usuario", ParseUser.getCurrentUser().toString());
        ParseQuery<ParseObject> agentChatConversationQuery = ParseQuery.getQuery("AgentChatConversation");
        agentChatConversationQuery.selectKeys(Collections.singletonList("SlackChannelID"));
        agentChatConversationQuery.whereEqualTo("User", ParseUser.getCurrentUser());
        agentChatConversationQuery.getFirstInBackground((chatConversation, e) -> {
            if (e == null){
                // Must be assigned before the three calls below, since each of them filters or
                // reads by this conversation.
                agentChatConversation = chatConversation;
                Log.d("app","");
                setData();
                downloadChats(progressDialog);
                // The first onStart runs before this query returns and skips subscribing, so the
                // first subscription is made here.
                onStartParseQuery();
            } else {
                Log.e(TAG, "agentChatConversationReceived: " + e.getMessage());
                if (progressDialog.isShowing() && progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }

        });

    }

    /**
     * Binds the header texts and font. etSend is first assigned here, which is why sendText does
     * nothing until the conversation has loaded.
     */
    private void setData(){
        TextView tvName = findViewById(R.id.tvName);
        TextView tvTitle = findViewById(R.id.tvTitle);
        etSend = findViewById(R.id.etSend);
        tvName.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf"));
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        tvTitle.setTypeface(typeface);
        etSend.setTypeface(typeface);
        tvName.setText(R.string.jobinAgent);
        tvTitle.setText(R.string.jobinSupport);

    }

    /**
     * Refills the list with this conversation's messages, oldest first by createdAt, fetching only
     * the keys the conversation objects need. The dialog is dismissed whether the query succeeds
     * or fails.
     */
    private void downloadChats(ProgressDialog progressDialog){
        chatMessagesList.clear();
        ParseQuery<ParseObject> query = ParseQuery.getQuery("AgentChatMessage");
        query.whereEqualTo("ChatConversation", agentChatConversation);
        query.selectKeys(Arrays.asList("Text", "Read", "Image", "User.objectId"));
        query.orderByAscending("createdAt");
        query.findInBackground((list, e) -> {
            if (e == null && chatMessagesList != null) {
                for (int i = 0; i<list.size(); i++){
                    chatMessagesList.add(ChatConversationObject.getChatAgentInstance(list.get(i)));
                    // A message with no User is one from the agent, the same rule the live query
                    // uses. Example: among three loaded messages, only an unread one without User
                    // gets Read set to true and is saved; the user's own messages are not touched.
                    if (!list.get(i).getBoolean("Read") && !list.get(i).has("User")){
                        list.get(i).put("Read", true);
                        list.get(i).saveInBackground();
                    }
                }
                // Attaching the adapter after the list is filled lets it bind all rows at once,
                // with no per-item notifications.
                rvConversation.setAdapter(adapter);
                rvConversation.smoothScrollToPosition(chatMessagesList.size());
            } else if (e != null) {
                Log.e(TAG, "downloadChats: " + e.getMessage());
            }
            if (progressDialog.isShowing() && progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Skips empty input, then passes the text, the conversation id and the user id to saveMessage.
     * The message is not added to the local list here.
     */
    private void sendText(){
        // The input field is set up only once the conversation has been loaded.
        if (etSend == null) {
            return;
        }
        String text = etSend.getText().toString();
        if (text.isEmpty()){
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("text", text);
        params.put("chatSalaId", agentChatConversation.getObjectId());
        params.put("user", ParseUser.getCurrentUser().getObjectId());
        ParseCloud.callFunctionInBackground("saveMessage", params, (object, error) -> {
            if (error != null) {
                Log.e(TAG, "sendText:sendChatToAgent:" + error.getMessage());
            }
        });
        // Clears the field as soon as the call is queued, without waiting for its result; errors
        // are only logged.
        etSend.getText().clear();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The subscription dropped in onStop is recreated once the conversation is known.
        if (agentChatConversation != null) {
            onStartParseQuery();
        }


        // The flag is true only while the activity is between onStart and onStop.
        SharedPreferences.Editor shared = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        shared.putBoolean("ChatAgentInstance", true);
        shared.apply();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SharedPreferences.Editor shared = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        shared.putBoolean("ChatAgentInstance", false);
        shared.apply();

        // Called after the flag is cleared; it returns early when no subscription was ever made.
        onStopParseQuery();
    }

    private void onStopParseQuery(){
        // the subscription only exists once the conversation has been loaded
        if (liveQueryAgentChatMessage == null) {
            return;
        }
        // Unsubscribes before disconnecting. The next onStartParseQuery builds a fresh client and
        // query rather than reusing these.
        liveQueryAgentChatMessage.unsubscribe(queryAgentChatMessage);
        liveQueryAgentChatMessage.disconnect();
    }

    /**
     * Subscribes to AgentChatMessage rows of this conversation that have no User, so only agent
     * messages arrive. On each CREATE event the message is marked read and saved. Only after a
     * successful save is it appended and shown; if the save fails, it is not displayed.
     */
    private void onStartParseQuery(){
        //receive message
        liveQueryAgentChatMessage = ParseLiveQueryClient.Factory.getClient();
        queryAgentChatMessage = ParseQuery.getQuery("AgentChatMessage");
        queryAgentChatMessage.whereEqualTo("ChatConversation", agentChatConversation);
        queryAgentChatMessage.whereDoesNotExist("User");
        SubscriptionHandling<ParseObject> messageSavedSubscriptionHandling
                = liveQueryAgentChatMessage.subscribe(queryAgentChatMessage);
        messageSavedSubscriptionHandling.handleEvents((query, event, message) -> {
            if (event == SubscriptionHandling.Event.CREATE){
                message.put("Read", true);
                message.saveInBackground(e -> {
                    if (e == null){
                        chatMessagesList.add(ChatConversationObject.getChatAgentLiveInstance(message));
                        // The live-query callback may run off the main thread, and insertChat
                        // moves the adapter update onto it.
                        insertChat();
                    }
                });
            }
        });
    }

    /**
     * One listener class serves all three buttons and dispatches on the clicked view's id.
     */
    private class managementButtons implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btBack:
                    finish();
                    break;
                case R.id.btSend:
                    sendText();
                    break;
                case R.id.btAdd:
                    Intent mIntent = new Intent(mContext, GetImageActivity.class);
                    mIntent.putExtra("FROM_CHAT_CONVERSATION", false);
                    // Request code 200 is the one onActivityResult checks before treating the
                    // result as an image path.
                    startActivityForResult(mIntent, 200);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent backIntent) {
        super.onActivityResult(requestCode, resultCode, backIntent);
        // -1 equals Activity.RESULT_OK; cancelled or other results are ignored.
        if (resultCode == -1){
            if(requestCode == 200){
                // The RESULT extra carries the file path of the chosen image, which is then
                // uploaded.
                String routeImage = backIntent.getStringExtra("RESULT");
                sendImage(routeImage);
            }
        }
    }

    /**
     * Shows a modal dialog and uploads the file. Only after the upload succeeds does it call
     * sendChatToAgent with the file URL. On success, the returned object, cast to String, and the
     * URL build the new image entry, which is appended. The dialog is dismissed on every path:
     * upload failure, call failure or success.
     */
    private void sendImage(String path){
        ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.messageLoading));
        progressDialog.setCancelable(false);
        progressDialog.show();
        ParseFile picture = new ParseFile(new File(path));
        picture.saveInBackground((SaveCallback) e1 -> {
            if (e1 == null){
                HashMap<String, Object> params = new HashMap<>();
                params.put("imageUrl", picture.getUrl());
                ParseCloud.callFunctionInBackground("sendChatToAgent", params, (object, error) -> {
                    if (error == null) {
                        chatMessagesList.add(ChatConversationObject
                                .getChatImageInstance((String) object, picture.getUrl()));
                        insertChat();
                    } else {
                        Log.e(TAG, "sendImage:sendChatToAgent:" + error.getMessage());
                    }
                    if (progressDialog.isShowing() && progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
            } else {
                Log.e(TAG, "sendImage:saveInBackground:" + e1.getMessage());
                if (progressDialog.isShowing() && progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }

        });
    }

    /**
     * Assumes exactly one item was just appended at the end. Example: the list grows from 4 to 5
     * entries, so position 4 is reported as inserted, and the view then scrolls toward the end.
     */
    private void insertChat(){
        runOnUiThread(() -> {
            adapter.notifyItemInserted(chatMessagesList.size()-1);
            rvConversation.smoothScrollToPosition(chatMessagesList.size());
        });
    }
}
