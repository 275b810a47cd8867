/*
 * Runs a one-to-one chat about a single job between the current user and a counterpart, both taken
 * from the JOB_ID and USER_ID intent extras. Creation chains two background queries for the job
 * title and the counterpart's name and phone, and loads the stored history for that pair and job,
 * marking incoming unread messages as read. Text, image and budget messages all go through the
 * "sendChatMessage" cloud function, and each success is appended to chatMessagesList, which the
 * adapter shares. Between onStart and onStop a live-query subscription appends new messages from
 * the counterpart on this job and refreshes read flags. goBack hands a summary of the last message
 * back to the caller.
 */
package es.jalberen.jobinpro.chat;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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
import es.jalberen.jobinpro.resources.Phone;
import es.jalberen.jobinpro.resources.PopUp;
import es.jalberen.jobinpro.resources.dividers.VerticalDivider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatConversationActivity extends AppCompatActivity {

    private final String TAG = "ChatConversation";
    private Context mContext = this;
    private RecyclerView rvConversation;
    /**
     * Counterpart user, holding only Name and Phone. It stays null until both queries in
     * downloadDataSashido succeed.
     */
    private ParseUser user;
    /**
     * Job being discussed, holding only Title and contactMode because of selectKeys. It is set
     * before user, in the first query callback.
     */
    private ParseObject job;
    private AdapterConversation adapter;
    /**
     * Single list shared by reference with the adapter. Server callbacks append to it and then
     * call insertChat, so it must not be replaced by another list.
     */
    private ArrayList<ChatConversationObject> chatMessagesList = new ArrayList<>();
    /**
     * Client and OR query are created together in onStartParseQuery and kept so onStopParseQuery
     * can unsubscribe the same query.
     */
    private ParseLiveQueryClient liveQueryChatMainMessage;
    private ParseQuery<ParseObject> queryChatMessages;
    private EditText etSend;
    /**
     * Budget amounts in whole units. formWatcher recomputes them on every edit of the form, and
     * sendBudget reads them.
     */
    private int displacement = 0;
    private int material = 0;
    private int forze = 0;
    /**
     * Form views are reassigned each time showPromptForm inflates a new layout, so formWatcher
     * always reads the latest dialog.
     */
    private EditText etDisplacement;
    private EditText etMaterial;
    private EditText etForze;
    private TextView tvTotal2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_conversation);
        RelativeLayout btBack = findViewById(R.id.btBack);
        RelativeLayout btPhone = findViewById(R.id.btPhone);
        rvConversation = findViewById(R.id.rvConversation);
        RelativeLayout btAdd = findViewById(R.id.btAdd);
        RelativeLayout btSend = findViewById(R.id.btSend);

        // Only starts the job/user lookup. Header text and etSend are filled later by setData,
        // once both results arrive.
        downloadDataSashido();

        LinearLayoutManager newManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest messages, which come last in ascending order, at
        // the bottom.
        newManager.setStackFromEnd(true);
        rvConversation.setLayoutManager(newManager);
        VerticalDivider divider = new VerticalDivider(mContext, R.dimen.grid_offset_job);
        rvConversation.addItemDecoration(divider);
        // Built now over the empty list but attached only at the end of downloadChats, after the
        // history has been added.
        adapter = new AdapterConversation(mContext,chatMessagesList);
        downloadChats();

        btBack.setOnClickListener(new managementButtons());
        btPhone.setOnClickListener(new managementButtons());
        btAdd.setOnClickListener(new managementButtons());
        btSend.setOnClickListener(new managementButtons());
    }

    /**
     * The user query runs only inside the job callback, so setData runs only when both lookups
     * succeed. A failure at either step is only logged, and the header stays empty.
     */
    private void downloadDataSashido() {
        ParseQuery<ParseObject> jobQuery = ParseQuery.getQuery("Jobs");
        jobQuery.whereEqualTo("objectId", getIntent().getStringExtra("JOB_ID"));
        List<String> jobSelectedFields = Arrays.asList("Title", "contactMode");
        jobQuery.selectKeys(jobSelectedFields);
        jobQuery.getFirstInBackground((object, e) -> {
            if (object != null){
                job = object;
                ParseQuery<ParseUser> userQuery = ParseUser.getQuery();
                userQuery.whereEqualTo("objectId",getIntent().getStringExtra("USER_ID"));
                List<String> userSelectedFields = Arrays.asList("Name","Phone");
                userQuery.selectKeys(userSelectedFields);
                userQuery.getFirstInBackground((object1, e1) -> {
                    if (object1 != null){
                        user = object1;
                        setData();
                    } else {
                        Log.e(TAG, "downloadDataSashido:user: " + e1.getMessage());
                    }
                });
            } else {
                Log.e(TAG, "downloadDataSashido:job: " + e.getMessage());
            }
        });
    }

    /**
     * Also assigns etSend, so sendText silently does nothing until this has run.
     */
    private void setData() {
        TextView nameChat = findViewById(R.id.tvName);
        TextView tvTitle = findViewById(R.id.tvTitle);
        etSend = findViewById(R.id.etSend);
        nameChat.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf"));
        Typeface hurmeRegularFont = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        tvTitle.setTypeface(hurmeRegularFont);
        etSend.setTypeface(hurmeRegularFont);
        nameChat.setText(user.getString("Name"));
        tvTitle.setText(job.getString("Title"));
    }

    /**
     * Shows a non-cancelable progress dialog. The query callback dismisses it whether the query
     * succeeds or fails.
     */
    private void downloadChats() {
        ProgressDialog mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getString(R.string.messageLoading));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        chatMessagesList.clear();
        ParseQuery<ParseObject> query = ParseQuery.getQuery("ChatMessage");
        // Restricts each row to these keys plus the ids of its sender and recipient, which the
        // read check below depends on.
        List<String> hobbyFields = Arrays.asList("text", "read", "Thumbnail", "sender.objectId", "recipient.objectId");
        query.selectKeys(hobbyFields);
        List<ParseObject> list = new ArrayList<>();
        list.add(ParseUser.getCurrentUser());
        list.add(ParseObject.createWithoutData("_User", getIntent().getStringExtra("USER_ID")));
        // Sender must be one of the two participants and recipient one of the two as well.
        // Together with the job filter, this keeps the results to this conversation.
        query.whereContainedIn("sender", list);
        list.clear();
        list.add(ParseObject.createWithoutData("_User", getIntent().getStringExtra("USER_ID")));
        list.add(ParseUser.getCurrentUser());
        query.whereContainedIn("recipient", list);
        query.whereEqualTo("job",  ParseObject.createWithoutData("Jobs",  getIntent().getStringExtra("JOB_ID")));
        // Oldest first, so list order matches display order and the last element is the latest
        // message.
        query.orderByAscending("createdAt");
        query.findInBackground((dataSnapshot, e) -> {
            if (e==null && chatMessagesList != null) {
                for (int i = 0; i <  dataSnapshot.size(); i++){
                    chatMessagesList.add(ChatConversationObject.getChatInstance(dataSnapshot.get(i)));
                    // Only messages addressed to the current user and not yet read get flagged.
                    // Each flag is saved without a callback, so a failed save goes unnoticed.
                    if (!dataSnapshot.get(i).getBoolean("read") && dataSnapshot.get(i).getParseObject("recipient").getObjectId().equals(ParseUser.getCurrentUser().getObjectId())){
                        dataSnapshot.get(i).put("read", true);
                        dataSnapshot.get(i).saveInBackground();
                    }
                }
                // The adapter is attached only after a successful load. On error the list stays
                // detached.
                rvConversation.setAdapter(adapter);
                rvConversation.smoothScrollToPosition(chatMessagesList.size());
            } else if (e != null) {
                Log.e(TAG, "downloadChats: " + e.getMessage());
            }
            if (mProgressDialog.isShowing() && mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }

        });
    }

    /**
     * Two steps: the file at path is uploaded first, and only on success is its URL sent to the
     * cloud function. The returned string and the URL build the local entry. Every branch
     * dismisses the progress dialog.
     */
    private void sendImage (String path){

        ProgressDialog mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getString(R.string.messageLoading));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        File file = new File(path);
        ParseFile parseFile = new ParseFile(file);
        parseFile.saveInBackground((SaveCallback) e -> {
            if (e == null){
                Map<String, String> params = new HashMap<>();
                params.put("type", "image");
                params.put("jobId",  job.getObjectId());
                params.put("senderId", ParseUser.getCurrentUser().getObjectId());
                params.put("recipientId", user.getObjectId());
                params.put("imageUrl", parseFile.getUrl());

                ParseCloud.callFunctionInBackground("sendChatMessage", params, (String s, ParseException e1) -> {
                    if (e1 == null){
                        chatMessagesList.add(ChatConversationObject.getChatImageInstance(s, parseFile.getUrl()));
                        insertChat();
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    } else {
                        Log.e(TAG, "sendImage:sendChatMessage:" + e1.getMessage());
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    }
                });
            } else {
                Log.e(TAG, "sendImage:saveInBackground:" + e.getMessage());
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Returns early if setData has not yet assigned etSend or if the field is empty.
     * Whitespace-only text is still sent.
     */
    private void sendText(){
        if (etSend == null){
            return;
        }
        String textSend = etSend.getText().toString();
        if (textSend.isEmpty()){
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("type", "message");
        params.put("jobId", job.getObjectId());
        params.put("senderId", ParseUser.getCurrentUser().getObjectId());
        params.put("recipientId", user.getObjectId());
        params.put("text", textSend);

        // On success, the string the function returns and the captured text form the local entry.
        // Failures are only logged.
        ParseCloud.callFunctionInBackground("sendChatMessage", params, (String s, ParseException e) -> {
            if (e == null){
                chatMessagesList.add(ChatConversationObject.getChatTextInstance(s,textSend));
                insertChat();
            } else {
                Log.e(TAG, "sendText:sendChatMessage:" + e.getMessage());
            }
        });
        // The field is cleared as soon as the call is queued, not when it returns. The callback
        // uses textSend, which was captured before the clear.
        etSend.getText().clear();
    }

    /**
     * Listener for button.
     */
    private class managementButtons implements View.OnClickListener {
        /**
         * Every button gets its own instance, and behaviour is picked by the clicked view's id.
         */
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.btBack:
                    goBack();
                    break;
                case R.id.btPhone:
                    // user is null until downloadDataSashido finishes, so an early tap shows the
                    // generic error toast.
                    if (user != null){
                        if (user.has("Phone")){
                            boolean isDirectCall;
                            // Only a contactMode equal to "chat" turns off direct calling. If the
                            // key is missing or holds any other value, isDirectCall is true.
                            isDirectCall = !(job.has("contactMode") && job.getString("contactMode").equals("chat"));
                            Phone.isOkToCall(mContext, user.getString("Phone"), isDirectCall);
                        } else {
                            Toast.makeText(getApplicationContext(),getString(R.string.noPhone),Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(),getString(R.string.error2),Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.btAdd:
                    Intent intent = new Intent(mContext, GetImageActivity.class);
                    intent.putExtra("FROM_CHAT_CONVERSATION",true);
                    // The request code 200 is the one onActivityResult checks.
                    startActivityForResult(intent, 200);
                    break;
                case R.id.btSend:
                    sendText();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The picker's RESULT extra is either the marker "FROM_BUDGET", which opens the budget
        // form, or a file path, which is uploaded as an image.
        if (resultCode == RESULT_OK) {
            if (requestCode == 200) {
                String resultString = intent.getStringExtra("RESULT");
                if (resultString.equals("FROM_BUDGET")){
                    showPromptForm();
                } else {
                    sendImage(resultString);
                }
            }
        }
    }

    /**
     * Callers include live-query handlers, so the adapter update is posted to the UI thread. It
     * assumes exactly one item was just appended at the end.
     */
    private void insertChat(){
        runOnUiThread(() -> {
            adapter.notifyItemInserted(chatMessagesList.size() - 1);
            rvConversation.smoothScrollToPosition(chatMessagesList.size());
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The "ChatInstance" flag is true only while this screen is started, and onStop resets it.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putBoolean("ChatInstance", true);
        editor.apply();
        // A fresh client and subscription are created on every start and released by the matching
        // onStop.
        onStartParseQuery();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putBoolean("ChatInstance", false);
        editor.apply();
        onStopParseQuery();
    }

    private void onStopParseQuery(){
        // Relies on onStartParseQuery having set both fields, which always holds because onStart
        // precedes onStop.
        liveQueryChatMainMessage.unsubscribe(queryChatMessages);
        liveQueryChatMainMessage.disconnect();
    }

    private void onStartParseQuery(){

        // The subscription covers every message the current user sends or receives, across all
        // jobs. Filtering to this conversation happens in the handler.
        liveQueryChatMainMessage = ParseLiveQueryClient.Factory.getClient();
        ParseQuery<ParseObject> query1 = ParseQuery.getQuery("ChatMessage");
        query1.whereEqualTo("sender", ParseUser.getCurrentUser());

        ParseQuery<ParseObject> query2 = ParseQuery.getQuery("ChatMessage");
        query2.whereEqualTo("recipient", ParseUser.getCurrentUser());

        List<ParseQuery<ParseObject>> queries = new ArrayList<>();
        queries.add(query1);
        queries.add(query2);

        queryChatMessages = ParseQuery.or(queries);
        SubscriptionHandling<ParseObject> subscriptionHandling = liveQueryChatMainMessage.subscribe(queryChatMessages);
        subscriptionHandling.handleEvents((query13, event, object) -> {
            if (event == SubscriptionHandling.Event.CREATE) {
                // New messages are kept only if they belong to this job and were sent by the
                // counterpart. The current user's own sends are already added locally by the send
                // methods, so they are not added twice.
                if (object.has("job") && object.getParseObject("job").getObjectId().equals(getIntent().getStringExtra("JOB_ID")) && object.has("sender") && object.getParseObject("sender").getObjectId().equals(getIntent().getStringExtra("USER_ID"))){
                    // An incoming message on an open chat counts as read. It is added to the list
                    // only after the read flag is saved, so a failed save drops it from view.
                    object.put("read", true);
                    object.saveInBackground(e -> {
                        if (e == null){
                            chatMessagesList.add(ChatConversationObject.getChatLiveInstance(object));
                            insertChat();
                        }
                    });
                }
            } else if (event == SubscriptionHandling.Event.UPDATE){
                // Finds the matching local message by id, copies the read flag and refreshes that
                // row. It stops at the first match, and updates for unknown ids change nothing.
                for (int i = 0; i < chatMessagesList.size(); i++){
                    if (chatMessagesList.get(i).getIdMessage().equals(object.getObjectId())){
                        chatMessagesList.get(i).setIsRead(object.getBoolean("read"));
                        // Copied into a final local because the UI-thread lambda cannot capture
                        // the loop variable.
                        int finalI = i;
                        runOnUiThread(() -> adapter.notifyItemChanged(finalI));
                        break;
                    }
                }
            }
        });
    }

    /**
     * Inflates a three-field budget form in a popup. The fields go into members so formWatcher can
     * read all three whenever any one changes.
     */
    public void showPromptForm() {

        LayoutInflater factory = LayoutInflater.from(mContext);
        @SuppressLint("InflateParams") View alertLayout = factory.inflate(
                R.layout.prompt_chat_form, null);

        TextView tvForm = alertLayout.findViewById(R.id.tvForm);
        TextView tvDisplacement = alertLayout.findViewById(R.id.tvDisplacement);
        etDisplacement = alertLayout.findViewById(R.id.etDisplacement);
        TextView tvMaterial = alertLayout.findViewById(R.id.tvMaterial);
        etMaterial = alertLayout.findViewById(R.id.etMaterial);
        TextView tvForze = alertLayout.findViewById(R.id.tvForze);
        etForze = alertLayout.findViewById(R.id.etForze);
        TextView tvTotal1 = alertLayout.findViewById(R.id.tvTotal1);
        tvTotal2 = alertLayout.findViewById(R.id.tvTotal2);
        Button btFormOk = alertLayout.findViewById(R.id.btFormOk);
        Button btFormCancel = alertLayout.findViewById(R.id.btFormCancel);

        Typeface hurmeBoldFont = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Bold.otf");
        tvForm.setTypeface(hurmeBoldFont);
        tvTotal1.setTypeface(hurmeBoldFont);
        tvTotal2.setTypeface(hurmeBoldFont);
        Typeface hurmeRegularFont = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        tvDisplacement.setTypeface(hurmeRegularFont);
        tvMaterial.setTypeface(hurmeRegularFont);
        tvForze.setTypeface(hurmeRegularFont);
        Typeface hurmeInputFont = Typeface.createFromAsset(mContext.getAssets(), "Hurme/Hurme-Regular.otf");
        etDisplacement.setTypeface(hurmeInputFont);
        etMaterial.setTypeface(hurmeInputFont);
        etForze.setTypeface(hurmeInputFont);
        btFormOk.setTypeface(hurmeInputFont);
        btFormCancel.setTypeface(hurmeInputFont);

        etDisplacement.addTextChangedListener(formWatcher);
        etMaterial.addTextChangedListener(formWatcher);
        etForze.addTextChangedListener(formWatcher);

        final AlertDialog dialog = PopUp.generatePopUp(mContext, alertLayout,mContext.getResources().getColor(R.color.extraBlack),true);
        btFormOk.setOnClickListener(beGuestOrReg -> {
            // OK is refused while the total shows the zeroEuro string. formWatcher writes that
            // string when any field fails to parse.
            if (tvTotal2.getText().toString().equals(getString(R.string.zeroEuro))){
                Toast.makeText(getApplicationContext(),getString(R.string.errorBudget),Toast.LENGTH_LONG).show();
            } else {
                sendBudget();
                dialog.dismiss();
            }
        });
        btFormCancel.setOnClickListener(cancelPush -> dialog.dismiss());
    }

    /**
     * Saves a Badget record and sends a chat message of type "budget". The record save has no
     * callback, so the message goes out even if the save fails.
     */
    private void sendBudget(){

        ProgressDialog mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getString(R.string.messageLoading));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        // This local shadows the field. Here user is the current user, who is stored as Jober,
        // while ChatConversationActivity.this.user is the counterpart.
        ParseUser user = ParseUser.getCurrentUser();

        ParseObject badgetObj = new ParseObject("Badget");
        badgetObj.put("Jober", user);
        badgetObj.put("User", ChatConversationActivity.this.user);
        badgetObj.put("Job", job);
        badgetObj.put("Move", displacement);
        badgetObj.put("Materials", material);
        badgetObj.put("Workforce", forze);
        badgetObj.saveInBackground();

        // The text combines the sender's Name, the three amounts and their sum. For example, 10,
        // 20 and 30 give a total of 60.
        String message = getString(R.string.messageBudget, user.getString("Name"), displacement, material, forze, (displacement + material + forze));

        Map<String, String> params = new HashMap<>();
        params.put("type", "budget");
        params.put("jobId",  job.getObjectId());
        params.put("senderId", user.getObjectId());
        params.put("recipientId",  ChatConversationActivity.this.user.getObjectId());
        params.put("text", message);

        ParseCloud.callFunctionInBackground("sendChatMessage", params, (String s, ParseException e) -> {
            if (e == null){
                chatMessagesList.add(ChatConversationObject.getChatTextInstance(s,message));
                insertChat();
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            } else {
                Log.e(TAG, "sendBudget: " + e.getMessage());
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    private TextWatcher formWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            try {
                displacement = (!etDisplacement.getText().toString().isEmpty()) ? Integer.parseInt(etDisplacement.getText().toString()): 0;
                material = (!etMaterial.getText().toString().isEmpty()) ? Integer.parseInt(etMaterial.getText().toString()): 0;
                forze = (!etForze.getText().toString().isEmpty()) ? Integer.parseInt(etForze.getText().toString()): 0;
            } catch (NumberFormatException ex) {
                displacement = 0;
                material = 0;
                forze = 0;
                tvTotal2.setText(getString(R.string.zeroEuro));
                return;
            }
            tvTotal2.setText(getString(R.string.qtEuro, String.valueOf(displacement + material + forze)));
        }
    };

    /**
     * Reuses the launching intent as the result. A result is set only when the caller passed
     * FROM_CHAT_MAIN and at least one message exists. Otherwise the activity just finishes and the
     * caller gets no result.
     */
    private void goBack(){
        Intent data = getIntent();
        if (data.getBooleanExtra("FROM_CHAT_MAIN",false) && chatMessagesList.size() != 0) {
            data.putExtra("JOB_ID", getIntent().getStringExtra("JOB_ID"));
            data.putExtra("USER_ID", getIntent().getStringExtra("USER_ID"));
            data.putExtra("TIME_MESSAGE", chatMessagesList.get(chatMessagesList.size() - 1).getMessageHour());
            data.putExtra("DATE_MESSAGE", chatMessagesList.get(chatMessagesList.size() - 1).getTimeMessage());
            // An image message is summarised by a fixed photo label instead of its text.
            if (chatMessagesList.get(chatMessagesList.size() - 1).getImageConversation() != null){
                data.putExtra("LAST_MESSAGE","📷 Imagen");
            } else {
                data.putExtra("LAST_MESSAGE", chatMessagesList.get(chatMessagesList.size() - 1).getMessage());
            }
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
