/*
 * Follows a jober's support chat through the real screens and the backend. Opening the chat list
 * must leave one AgentChatConversation for the user. A send from the agent screen stores an
 * AgentChatMessage, and a reply created straight in the backend appears on screen and is flagged
 * Read. The history screen then lists both messages and stores a further one. Every wait is the 20
 * s asserting waitFor taken from ChatWithClientTest.
 */
package es.jalberen.jobinpro.chat;

import static es.jalberen.jobinpro.Backend.json;
import static es.jalberen.jobinpro.Backend.pointer;
import static es.jalberen.jobinpro.chat.ChatWithClientTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import es.jalberen.jobinpro.AppDriver;
import es.jalberen.jobinpro.Backend;
import es.jalberen.jobinpro.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 15: a jober chats with a support agent from the chat list. */
@RunWith(RobolectricTestRunner.class)
public class ChatWithAgentTest {

    @After
    public void tearDown() {
        AppDriver.resetParse();
    }

    @Test
    public void agentChatStoresMessagesAndShowsRepliesLive() throws Exception {
        String jober = Backend.jober("Tasks", 1);
        Backend.signIn(jober);
        AppDriver.launch();
        // follow(20000) passes the splash screen to reach home, and the chat button then leads to
        // the conversation list.
        AppDriver.follow(20000).findViewById(R.id.btChat).performClick();
        Activity chatMain = AppDriver.follow(5000);
        // The list makes the jober's support conversation and then shows the agent button
        View btAgent = chatMain.findViewById(R.id.btAgent);
        waitFor(() -> btAgent.getVisibility() == View.VISIBLE);
        JSONArray conversations = Backend.find("AgentChatConversation", json("User", pointer("_User", jober)));
        // Exactly one conversation; a second row for the same user fails here.
        assertEquals(1, conversations.length());
        String conversation = conversations.getJSONObject(0).getString("objectId");

        btAgent.performClick();
        Activity send = AppDriver.follow(5000);
        RecyclerView messages = send.findViewById(R.id.rvConversation);
        // The message box is usable only after the adapter is attached.
        waitFor(() -> messages.getAdapter() != null);
        ((EditText) send.findViewById(R.id.etSend)).setText("No puedo comprar un trabajo");
        send.findViewById(R.id.btSend).performClick();
        // The rating dialog confirms the send, and only then is the stored message checked.
        waitFor(() -> AppDriver.dialog().contains("[Valorar]"));
        assertEquals(1, Backend.find("AgentChatMessage", json("Text", "No puedo comprar un trabajo",
                "ChatConversation", pointer("AgentChatConversation", conversation), "User", pointer("_User", jober))).length());

        // The agent's reply arrives live and is marked read
        String reply = Backend.create("AgentChatMessage", json("ChatConversation",
                pointer("AgentChatConversation", conversation), "Text", "Hola, soy Marta. Lo reviso ahora", "Read", false));
        // Matched without the closing bracket, so more text in the same view still passes.
        waitFor(() -> AppDriver.screen(send).contains("[Hola, soy Marta. Lo reviso ahora"));
        // The reply was created with Read false, so reading true proves that the open screen
        // marked it.
        waitFor(() -> Backend.get("AgentChatMessage", reply).optBoolean("Read"));

        // The box screen shows the whole conversation and sends more to it
        assertTrue(AppDriver.screen(send), AppDriver.screen(send).contains("[Historial]"));
        // btPhone2 starts the history screen for a result. Robolectric only records it, so it is
        // started by hand from the recorded intent.
        send.findViewById(R.id.btPhone2).performClick();
        Activity box = AppDriver.start(shadowOf(send).getNextStartedActivityForResult().intent);
        RecyclerView history = box.findViewById(R.id.rvConversation);
        // Two items: the jober's message and the reply.
        waitFor(() -> history.getAdapter() != null && history.getAdapter().getItemCount() == 2);
        ((EditText) box.findViewById(R.id.etSend)).setText("Gracias");
        box.findViewById(R.id.btSend).performClick();
        waitFor(() -> Backend.find("AgentChatMessage", json("Text", "Gracias",
                "ChatConversation", pointer("AgentChatConversation", conversation), "User", pointer("_User", jober))).length() == 1);
    }
}
