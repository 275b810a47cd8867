/*
 * Shows the current user's chat conversations from the last two months, each with its latest
 * message, newest first. downloadChats finds the conversations and runs one getHours query per
 * conversation. Each getHours callback appends to the shared chatConversations list, and once the
 * list reaches numConversations entries, orderConversations sorts it and attaches the adapter. In
 * parallel the agent conversation is loaded or created, which shows the agent button. Live
 * queries, opened in onStart and closed in onStop, remove deleted chats, refresh previews on new
 * messages and flag unread agent messages, while results from the conversation and options screens
 * update or remove entries.
 */
package es.jalberen.jobinpro.chat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.livequery.ParseLiveQueryClient;
import com.parse.livequery.SubscriptionHandling;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.adapters.AdapterListChatMain;
import es.jalberen.jobinpro.job.options.JobOptionsActivity;
import es.jalberen.jobinpro.mvp.model.ChatMainObject;
import es.jalberen.jobinpro.resources.DateUtils;
import es.jalberen.jobinpro.resources.tracking.Mixpanel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own click and long-click listener for lvChat, so taps on list rows arrive in
 * onItemClick and onItemLongClick.
 */
public class ChatMainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /************************************************************
     ***************************VARIABLES***********************
     ************************************************************/
    private final static String TAG = "ChatMainActivity";
    private ListView lvChat;
    /**
     * One live query client per subscription; all three are assigned in onStartParseQuery and must
     * exist before onStopParseQuery runs.
     */
    private ParseLiveQueryClient liveQueryChatMain, liveQueryChatMainMessage, liveQueryAgentChatMessage;
    private ParseQuery<ParseObject> queryChatMain;
    //This is for chat messages with the agent
    private ParseObject agentChatConversation;
    /**
     * Single list shared by the adapter, the getHours callbacks, the live query handlers and
     * onActivityResult; the adapter is built on this same list, so changes appear after
     * notifyDataSetChanged.
     */
    private ArrayList<ChatMainObject> chatConversations = new ArrayList<>();
    private ParseQuery<ParseObject> queryChatMessages;
    private AdapterListChatMain adapter;
    private Context mContext = this;
    /**
     * Target number of conversations to load: set to the query result size, then reduced by one
     * for each skipped conversation. For example, 5 found with 1 lacking a Job gives 4, and the
     * list is shown once the fourth getHours callback has added its entry.
     */
    private int numConversations;
    private ImageView imNotAgent;
    /**
     * Agent unread-message query kept in a field so onStopParseQuery can unsubscribe the same
     * instance it subscribed.
     */
    private ParseQuery<ParseObject> queryAgentChatMessage;

    /************************************************************
     ***************************ONCREATE*************************
     ************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_main);
        //Instance of resources
        RelativeLayout btBack = findViewById(R.id.btBack);
        TextView tvTitle = findViewById(R.id.tvTitle);
        LinearLayout contEmpty = findViewById(R.id.contEmpty);
        TextView tvEmpty1 = findViewById(R.id.tvEmpty1);
        TextView tvEmpty2 = findViewById(R.id.tvEmpty2);
        Button btEmpty = findViewById(R.id.btEmpty);
        lvChat = findViewById(R.id.lvChat);
        imNotAgent = findViewById(R.id.imNotAgent);

        //Set fonts
        Typeface hurmeBold = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Bold.otf");
        tvTitle.setTypeface(hurmeBold);
        tvEmpty1.setTypeface(hurmeBold);
        tvEmpty2.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf"));
        btEmpty.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "Hurme/Hurme-Regular.otf"));

        //Download conversations
        downloadChats();
        //Agent Conversation
        downloadAgentConversation();
        //Set it to the list
        lvChat.setEmptyView(contEmpty);
        lvChat.setOnItemClickListener(this);
        lvChat.setOnItemLongClickListener(this);

        adapter = new AdapterListChatMain(mContext, chatConversations);
        //Management touch buttons
        btBack.setOnClickListener(new managementButtons());
        btEmpty.setOnClickListener(new managementButtons());
    }

    /************************************************************
     ****************DOWNLOAD LAST CHATS**************************
     ************************************************************/
    private void downloadChats() {
        //Progress dialog
        final ProgressDialog progressDialog;
        // The dialog cannot be cancelled, so the list is blocked until a load path dismisses it:
        // on error, on an empty result, or in orderConversations.
        progressDialog = new ProgressDialog(ChatMainActivity.this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.messageLoading));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Fetches only the fields the rows need, with the User and Job pointers included, for
        // conversations where the current user is the Jober and that were created no earlier than
        // two months before now.
        ParseQuery<ParseObject> list = ParseQuery.getQuery("ChatConversations");
        list.selectKeys(Arrays.asList("User.Name", "User.username", "User.Phone", "User.Thumbnail", "Job.Title"));
        list.include("User");
        list.include("Job");
        list.whereEqualTo("Jober", ParseUser.getCurrentUser());
        list.orderByDescending("createdAt");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -2);
        list.whereGreaterThanOrEqualTo("createdAt", cal.getTime());
        list.findInBackground((objects, e) -> {
            if (e == null && !objects.isEmpty()) {
                // Set before the loop so that every getHours callback compares against the full
                // target.
                numConversations = objects.size();
                for (ParseObject o : objects) {
                    // Conversations without a Job or User are logged and dropped from the target.
                    // The size check is repeated here so loading still completes when a skipped
                    // conversation is the last one counted, for example when all of them lack a
                    // Job and the target falls to 0.
                    if (o.getParseObject("Job") == null) {
                        Log.e(TAG, "Job NULL:ChatConversation ID: " + o.getObjectId());
                        numConversations--;
                        if (chatConversations.size() == numConversations) orderConversations(progressDialog);
                    } else if (o.getParseUser("User") == null) {
                        Log.e(TAG, "User NULL:ChatConversation ID: " + o.getObjectId());
                        numConversations--;
                        if (chatConversations.size() == numConversations) orderConversations(progressDialog);
                    } else
                        //Get hours and messages
                        getHours(o, progressDialog);
                }
            } else {
                // Both the error case and the empty result only dismiss the dialog; the adapter is
                // not attached, so the empty view stays.
                if (e != null) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Log.e(TAG, "downloadChats: " + e.getMessage());
                } else {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Finds the newest ChatMessage exchanged between the current user and the conversation's user
     * for this job, and adds one row to chatConversations from it. When the count reaches
     * numConversations, this method finishes the load.
     */
    private void getHours(ParseObject o, ProgressDialog progressDialog) {
        ArrayList<ParseObject> userIds = new ArrayList<>();
        ParseQuery<ParseObject> average = ParseQuery.getQuery("ChatMessage");
        userIds.add(ParseUser.getCurrentUser());
        userIds.add(o.getParseObject("User"));
        // Restricts sender and recipient each to the two participants of this conversation.
        average.whereContainedIn("sender", userIds);
        userIds.clear();
        userIds.add(o.getParseObject("User"));
        userIds.add(ParseUser.getCurrentUser());
        average.whereContainedIn("recipient", userIds);
        average.whereEqualTo("job", o.getParseObject("Job"));
        average.orderByDescending("createdAt");
        average.selectKeys(Arrays.asList("text", "read", "Thumbnail", "recipient.objectId"));
        // getFirstInBackground reports an error when nothing matches, so the else branch covers a
        // conversation with no messages as well as a failed query; both still add a row.
        average.getFirstInBackground((object, e) -> {
            if (e == null && object != null) {
                //It's an unread message we received
                if (object.getParseObject("recipient").getObjectId().equals(ParseUser.getCurrentUser().getObjectId()) && !object.getBoolean("read")) {
                    chatConversations.add(ChatMainObject.getChatMainInstance(o, object, true));
                }
                //Nothing pending to read
                else
                    chatConversations.add(ChatMainObject.getChatMainInstance(o, object, false));
            }
            //If the chat does not contain messages
            else
                chatConversations.add(ChatMainObject.getChatMainInstance(o, null, false));

            // Callbacks arrive in any order, so only the one that brings the size up to the target
            // sorts the list and shows it.
            if (chatConversations.size() == numConversations)
                orderConversations(progressDialog);
        });
    }

    private void orderConversations(ProgressDialog progressDialog) {
        //Order array list
        Collections.sort(chatConversations, (o1, o2) -> o2.getTimeChat().compareTo(o1.getTimeChat()));

        // Attaching the adapter here, rather than in onCreate, keeps the empty view up while
        // loading.
        lvChat.setAdapter(adapter);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Notifies the adapter on the UI thread, because callers include live query handlers.
     */
    private void setChat() {
        runOnUiThread(() -> {
            adapter.notifyDataSetChanged();
        });
    }

    /************************************************************
     ****************AGENT CHAT CONVERSATION**********************
     ************************************************************/
    private void downloadAgentConversation() {
        // Looks up the user's single agent conversation. When none exists, Parse reports
        // OBJECT_NOT_FOUND and one is created; any other error leaves the agent button hidden.
        ParseQuery<ParseObject> list = ParseQuery.getQuery("AgentChatConversation");
        list.selectKeys(Collections.singletonList("SlackChannelID"));
        list.whereEqualTo("User", ParseUser.getCurrentUser());
        list.getFirstInBackground((object, e) -> {
            if (e == null) {
                agentChatConversation = object;
                setChatAgentConversation();
            } else {
                if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                    generateChatAgentConversation();
                }
            }
        });
    }

    /**
     * Requires agentChatConversation to be set, since both the unread query and the live query
     * filter on it.
     */
    private void setChatAgentConversation() {
        //Show the agent chat button
        RelativeLayout btAgent = findViewById(R.id.btAgent);
        btAgent.setVisibility(View.VISIBLE);
        //View agent chat
        btAgent.setOnClickListener((view) -> {
            //We return to normal
            imNotAgent.setVisibility(View.GONE);
            // Opening the agent chat hides the unread badge first.
            startActivity(new Intent(mContext, ChatAgentConversationSendActivity.class));
        });

        //Check if you have any unread messages
        ParseQuery<ParseObject> list = ParseQuery.getQuery("AgentChatMessage");
        // Unread agent messages are those in this conversation with Read false and no User set;
        // finding one shows the badge.
        list.whereEqualTo("ChatConversation", agentChatConversation);
        list.whereEqualTo("Read", false);
        list.whereDoesNotExist("User");
        list.selectKeys(Collections.singletonList("Read"));
        list.getFirstInBackground((object, e) -> {
            if (e == null && object != null) {
                imNotAgent.setVisibility(View.VISIBLE);
            }
        });
        //Rebuild the live subscriptions so the agent query uses the loaded conversation
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            onStopParseQuery();
            onStartParseQuery();
        }
    }

    /**
     * The new conversation is stored and the button shown only after a successful save; if the
     * save fails, the button stays hidden.
     */
    private void generateChatAgentConversation() {
        ParseObject agentConversation = new ParseObject("AgentChatConversation");
        agentConversation.put("User", ParseUser.getCurrentUser());
        agentConversation.saveInBackground((e) -> {
            if (e == null) {
                agentChatConversation = agentConversation;
                setChatAgentConversation();
            }
        });
    }

    /************************************************************
     *******************PROCESS LIVE CHAT QUERY*******************
     ************************************************************/
    private void onStopParseQuery() {
        liveQueryChatMain.unsubscribe(queryChatMain);
        liveQueryChatMainMessage.unsubscribe(queryChatMessages);
        liveQueryAgentChatMessage.unsubscribe(queryAgentChatMessage);
        liveQueryChatMain.disconnect();
        liveQueryChatMainMessage.disconnect();
        liveQueryAgentChatMessage.disconnect();
    }

    /**
     * Builds the three queries and subscriptions from the current user and the present value of
     * agentChatConversation, which may still be null on the first start.
     */
    private void onStartParseQuery() {
        ParseUser user = ParseUser.getCurrentUser();
        liveQueryChatMain = ParseLiveQueryClient.Factory.getClient();
        liveQueryChatMainMessage = ParseLiveQueryClient.Factory.getClient();
        liveQueryAgentChatMessage = ParseLiveQueryClient.Factory.getClient();
        //Conversations of the current user
        queryChatMain = ParseQuery.getQuery("ChatConversations");
        queryChatMain.whereEqualTo("Jober", user);
        //Messages received by the current user
        queryChatMessages = ParseQuery.getQuery("ChatMessage");
        queryChatMessages.whereEqualTo("recipient", user);
        //Agent conversation
        queryAgentChatMessage = ParseQuery.getQuery("AgentChatMessage");
        queryAgentChatMessage.whereEqualTo("ChatConversation", agentChatConversation);
        queryAgentChatMessage.whereEqualTo("Read", false);
        queryAgentChatMessage.whereDoesNotExist("User");

        SubscriptionHandling<ParseObject> subscriptionChatMain = liveQueryChatMain.subscribe(queryChatMain);
        SubscriptionHandling<ParseObject> subscriptionChatMainMessage = liveQueryChatMainMessage.subscribe(queryChatMessages);
        SubscriptionHandling<ParseObject> subscriptionAgentChatMain = liveQueryAgentChatMessage.subscribe(queryAgentChatMessage);

        // Handlers post to the UI thread because they change chatConversations and the list view.
        subscriptionChatMain.handleEvents((query, event, object) -> runOnUiThread(() -> {
            //If the chat has been deleted
            if (event == SubscriptionHandling.Event.DELETE) { //Remove the conversation from the list
                // A deleted conversation is matched by its User and Job ids, and only the first
                // matching row is removed.
                for (int i = 0; i < chatConversations.size(); i++) {
                    if (chatConversations.get(i).getUserId().equals(object.getParseObject("User").getObjectId()) &&
                            chatConversations.get(i).getJobId().equals(object.getParseObject("Job").getObjectId())) {
                        chatConversations.remove(i);
                        setChat();
                        return;
                    }
                }
            }
        }));
        // Only messages sent to the current user are received here; each one updates the row with
        // the same sender and job, marks it unread and moves it by re-sorting. Messages for chats
        // that have no row are ignored.
        subscriptionChatMainMessage.handleEvents((query, event, object) -> runOnUiThread(() -> {
            if (event == SubscriptionHandling.Event.CREATE) {
                //New message received
                for (int i = 0; i < chatConversations.size(); i++) {
                    if (chatConversations.get(i).getUserId().equals(object.getParseObject("sender").getObjectId()) &&
                            chatConversations.get(i).getJobId().equals(object.getParseObject("job").getObjectId())) {
                        //Set message
                        chatConversations.get(i).setMessageLast(object.getString("text"));
                        chatConversations.get(i).setHourMessage(DateUtils.parserChatTime(object.getCreatedAt()));
                        chatConversations.get(i).setTimeChat(object.getCreatedAt());
                        chatConversations.get(i).setMessagesNotRead(true);
                        //Order chats
                        Collections.sort(chatConversations, (o1, o2) -> o2.getTimeChat().compareTo(o1.getTimeChat()));
                        //Set chat
                        setChat();
                        return;
                    }
                }
            }
        }));
        // Any newly created unread agent message shows the badge; the view change is posted to the
        // UI thread.
        subscriptionAgentChatMain.handleEvents((query, event, object) -> {
            if (event == SubscriptionHandling.Event.CREATE) {
                runOnUiThread(() -> imNotAgent.setVisibility(View.VISIBLE));
            }
        });
    }

    /************************************************************
     ***************************AUXILIAR CLASSES FUNCTIONS*******
     ************************************************************/
    private class managementButtons implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            //Close the chat list
            if (id == R.id.btBack || id == R.id.btEmpty) {
                // Both buttons simply close the activity.
                finish();
            }
        }
    }

    /************************************************************
     ***************************LIFE CYCLES ACTIVITY**************
     ************************************************************/
    @Override
    protected void onStart() {
        super.onStart();
        // Subscriptions last only from onStart to onStop, so updates are not received while the
        // screen is stopped.
        onStartParseQuery();
    }

    @Override
    protected void onStop() {
        super.onStop();
        onStopParseQuery();
    }

    /************************************************************
     ****************CHAT CLASSES & FUNCTIONS********************
     ************************************************************/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //Track button
        Mixpanel.trackMixpanel(mContext, "Abrir chat", "From", "Lista de chats");
        // The unread flag is cleared locally before opening the chat, and the row is redrawn at
        // once.
        ChatMainObject conversation = chatConversations.get(position);
        //Disable notification text
        conversation.setMessagesNotRead(false);
        adapter.notifyDataSetChanged();
        //Go to chat
        Intent intent = new Intent(mContext, ChatConversationActivity.class);
        intent.putExtra("USER_ID", conversation.getUserId());
        intent.putExtra("JOB_ID", conversation.getJobId());
        intent.putExtra("FROM_CHAT_MAIN", true);
        // Request code 800 is handled in onActivityResult to refresh this row's last message.
        startActivityForResult(intent, 800);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is also sent as ADAPTER_POSITION, so the options screen can return it for
        // removal.
        ChatMainObject chat = (ChatMainObject) parent.getItemAtPosition(position);
        //Options
        Intent optionsJob = new Intent(this, JobOptionsActivity.class);
        optionsJob.putExtra("JOB_ID", chat.getJobId());
        optionsJob.putExtra("USER_ID", chat.getUserId());
        optionsJob.putExtra("CALL_CASE", "Lista de chats");
        optionsJob.putExtra("HIDE_CASES", false);
        optionsJob.putExtra("ADAPTER_POSITION", position);
        startActivityForResult(optionsJob, 701);
        return true;
    }

    /************************************************************
     ***************************PROCESS RESULT*******************
     ************************************************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK leave the list unchanged, as do unknown request codes.
        if (resultCode == RESULT_OK) {
            //Update chat
            if (requestCode == 800) {
                // Updates each row whose user and job ids match the returned extras, then re-sorts
                // so the refreshed chat moves to its new place by date.
                for (int i = 0; i < chatConversations.size(); i++) {
                    if (chatConversations.get(i).getUserId().equals(data.getStringExtra("USER_ID")) && chatConversations.get(i).getJobId().equals(data.getStringExtra("JOB_ID"))) {
                        //Set message
                        chatConversations.get(i).setMessageLast(data.getStringExtra("LAST_MESSAGE"));
                        chatConversations.get(i).setHourMessage(data.getStringExtra("TIME_MESSAGE"));
                        chatConversations.get(i).setTimeChat((Date) data.getSerializableExtra("DATE_MESSAGE"));
                        Collections.sort(chatConversations, (o1, o2) -> o2.getTimeChat().compareTo(o1.getTimeChat()));
                        setChat();
                    }
                }
            } else if (requestCode == 701) {
                // A row is removed only when RESULT is 12 and a position was returned; -1 marks a
                // missing extra. For example, a long press on row 3 that returns RESULT 12 and
                // ADAPTER_POSITION 3 removes row 3.
                if (data.getIntExtra("RESULT", -1) == 12 && data.getIntExtra("ADAPTER_POSITION", -1) != -1) {
                    // The int argument selects remove by index, not remove by object.
                    chatConversations.remove(data.getIntExtra("ADAPTER_POSITION", -1));
                    setChat();
                }
            }
        }
    }
}
