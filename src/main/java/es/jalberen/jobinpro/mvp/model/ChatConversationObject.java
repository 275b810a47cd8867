package es.jalberen.jobinpro.mvp.model;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;

import es.jalberen.jobinpro.resources.DateUtils;

import java.util.Date;

/**
 * One message of a conversation, with a client (ChatMessage: text, read, Thumbnail, sender) or
 * with the support agent (AgentChatMessage: Text, Read, Image, User set only on the user's own
 * messages). Messages just sent from this device are built from their id and content.
 */
public class ChatConversationObject {

    private String idMessage;
    private boolean isMe;
    private boolean isRead;
    private String message;
    private String imageConversation;
    private String messageHour;
    private Date timeMessage;

    private ChatConversationObject(String idMessage, boolean isMe, boolean isRead, String message, ParseFile image, Date time) {
        this.idMessage = idMessage;
        this.isMe = isMe;
        this.isRead = isRead;
        this.message = message;
        this.imageConversation = image != null ? image.getUrl() : null;
        // Objects not saved yet have no creation time, so now is used.
        this.timeMessage = time != null ? time : new Date();
        this.messageHour = DateUtils.parserChatTime(timeMessage);
    }

    public static ChatConversationObject getChatInstance(ParseObject chatMessage) {
        ParseObject sender = chatMessage.getParseObject("sender");
        return new ChatConversationObject(
                chatMessage.getObjectId(),
                sender != null && sender.getObjectId().equals(ParseUser.getCurrentUser().getObjectId()),
                chatMessage.getBoolean("read"),
                chatMessage.getString("text"),
                chatMessage.getParseFile("Thumbnail"),
                chatMessage.getCreatedAt());
    }

    public static ChatConversationObject getChatLiveInstance(ParseObject chatMessage) {
        return getChatInstance(chatMessage);
    }

    public static ChatConversationObject getChatAgentInstance(ParseObject agentMessage) {
        return new ChatConversationObject(
                agentMessage.getObjectId(),
                agentMessage.has("User"),
                agentMessage.getBoolean("Read"),
                agentMessage.getString("Text"),
                agentMessage.getParseFile("Image"),
                agentMessage.getCreatedAt());
    }

    public static ChatConversationObject getChatAgentLiveInstance(ParseObject agentMessage) {
        return getChatAgentInstance(agentMessage);
    }

    /**
     * Text message sent by the current user; id is the one the cloud function returned.
     */
    public static ChatConversationObject getChatTextInstance(String idMessage, String text) {
        return new ChatConversationObject(idMessage, true, false, text, null, null);
    }

    /**
     * Image message sent by the current user.
     */
    public static ChatConversationObject getChatImageInstance(String idMessage, String url) {
        ChatConversationObject chat = new ChatConversationObject(idMessage, true, false, null, null, null);
        chat.imageConversation = url;
        return chat;
    }

    public String getIdMessage() {
        return idMessage;
    }

    public boolean getIsMe() {
        return isMe;
    }

    public boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public String getMessage() {
        return message;
    }

    public String getImageConversation() {
        return imageConversation;
    }

    public String getMessageHour() {
        return messageHour;
    }

    public Date getTimeMessage() {
        return timeMessage;
    }
}
