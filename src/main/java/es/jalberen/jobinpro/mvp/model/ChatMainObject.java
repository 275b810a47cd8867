/*
 * Turns a chat-list conversation and its latest message into display strings, plus a Date used for
 * ordering the list. The factory reads User and Job through getParseObject, so the query must
 * include both. The setters let a row's last text, hour, sort time and unread flag be replaced in
 * place without rebuilding the row.
 */
package es.jalberen.jobinpro.mvp.model;

import com.parse.ParseObject;

import es.jalberen.jobinpro.resources.DateUtils;
import es.jalberen.jobinpro.resources.Utils;

import java.util.Date;

/**
 * Row of the chat list: a ChatConversations object (User and Job included) with its newest
 * ChatMessage, if any.
 */
public class ChatMainObject {

    private String userId;
    private String jobId;
    private String userName;
    private String userImage;
    private String jobTitle;
    private String messageLast;
    private String hourMessage;
    private Date timeChat;
    /**
     * This flag comes from the caller; it is not derived from lastMessage's read field.
     */
    private boolean messagesNotRead;

    /**
     * Without a last message the text and hour are empty and the conversation's creation time is
     * used for sorting. An image message shows the same label as the chat screen returns.
     */
    public static ChatMainObject getChatMainInstance(ParseObject conversation, ParseObject lastMessage, boolean notRead) {
        ChatMainObject chat = new ChatMainObject();
        // Both User and Job must be present: if either is missing, getParseObject returns null and
        // the getObjectId calls below throw NullPointerException.
        ParseObject user = conversation.getParseObject("User");
        ParseObject job = conversation.getParseObject("Job");

        chat.userId = user.getObjectId();
        chat.userName = user.getString("Name");
        // This is null when the user has no Thumbnail, so the row's image may be null.
        chat.userImage = Utils.getUserThumbnail(user);
        chat.jobId = job.getObjectId();
        chat.jobTitle = job.getString("Title");
        chat.messagesNotRead = notRead;

        if (lastMessage != null) {
            // Any message with a Thumbnail file shows the camera label, even if it also has text.
            // Otherwise the "text" field is shown, which can be null.
            chat.messageLast = lastMessage.has("Thumbnail") ? "📷 Imagen" : lastMessage.getString("text");
            chat.hourMessage = DateUtils.parserChatTime(lastMessage.getCreatedAt());
            // The same Date feeds both the hour text and the sort key, so the list order and the
            // shown hour agree.
            chat.timeChat = lastMessage.getCreatedAt();
        } else {
            chat.messageLast = "";
            chat.hourMessage = "";
            chat.timeChat = conversation.getCreatedAt();
        }

        return chat;
    }

    public String getUserId() {
        return userId;
    }

    public String getJobId() {
        return jobId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getMessageLast() {
        return messageLast;
    }

    public void setMessageLast(String messageLast) {
        this.messageLast = messageLast;
    }

    public String getHourMessage() {
        return hourMessage;
    }

    public void setHourMessage(String hourMessage) {
        this.hourMessage = hourMessage;
    }

    public Date getTimeChat() {
        return timeChat;
    }

    public void setTimeChat(Date timeChat) {
        this.timeChat = timeChat;
    }

    public boolean getMessagesNotRead() {
        return messagesNotRead;
    }

    public void setMessagesNotRead(boolean messagesNotRead) {
        this.messagesNotRead = messagesNotRead;
    }
}
