/*
 * Sets up a client, a lead job the jober is enrolled in, their ChatConversations row and one
 * unread client message, then drives the chat from home. The list row, the opened conversation, a
 * sent text, a live incoming text and a photo from the picker are checked on screen and against
 * ChatMessage rows. Closing the conversation hands its result back to the list, whose row then
 * shows the photo label. clientSays() writes the client's messages, photo() makes a small JPEG,
 * and waitFor() is the 20 s assertion the agent chat test reuses.
 */
package es.jalberen.jobinpro.chat;

import static es.jalberen.jobinpro.Backend.json;
import static es.jalberen.jobinpro.Backend.pointer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import es.jalberen.jobinpro.AppDriver;
import es.jalberen.jobinpro.Backend;
import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.profile.ProfileTest;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Job 14: a jober chats with the client of a job they bought. */
@RunWith(RobolectricTestRunner.class)
public class ChatWithClientTest {

    @After
    public void tearDown() {
        AppDriver.resetParse();
    }

    @Test
    public void chatFromHomeSendsReceivesLiveAndUploadsPhoto() throws Exception {
        String jober = Backend.jober("Tasks", 1);
        // A random UUID keeps the username unique across runs.
        String client = Backend.create("_User", json("username", "client" + UUID.randomUUID(), "password", "secret",
                "Name", "Luis Gómez", "Phone", Backend.newPhone(), "Jober", false, "Active", true));
        String job = Backend.create("Jobs", json("Title", "Cambiar un grifo", "CreatedBy", pointer("_User", client),
                "State", "abierto", "JobType", "lead"));
        Backend.enrol(jober, job, false);
        Backend.create("ChatConversations", json("Jober", pointer("_User", jober), "User", pointer("_User", client),
                "Job", pointer("Jobs", job)));
        clientSays(client, jober, job, "Buenos días, ¿puede venir?");

        Activity home = ProfileTest.home(jober);
        home.findViewById(R.id.btChat).performClick();
        Activity chatMain = AppDriver.follow(5000);
        ListView list = chatMain.findViewById(R.id.lvChat);
        // One child view means that the single conversation row has been bound.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);
        String rows = AppDriver.screen(chatMain);
        assertTrue(rows, rows.contains("[Luis Gómez]") && rows.contains("[Buenos días, ¿puede venir?]"));

        // The row opens the conversation: the client's message is shown and marked read
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Robolectric records the started intent but does not run the activity, so it is taken
        // from the shadow and started by hand.
        ShadowActivity.IntentForResult opened = shadowOf(chatMain).getNextStartedActivityForResult();
        Activity chat = AppDriver.start(opened.intent);
        RecyclerView messages = chat.findViewById(R.id.rvConversation);
        // Waits for three things together: one message in the list, the client's name on screen,
        // and exactly one read ChatMessage to the jober, which is the message clientSays wrote
        // above.
        waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getItemCount() == 1
                && AppDriver.screen(chat).contains("[Luis Gómez]")
                && Backend.find("ChatMessage", json("recipient", pointer("_User", jober), "read", true)).length() == 1);

        ((EditText) chat.findViewById(R.id.etSend)).setText("Hola, ¿cuándo le viene bien?");
        chat.findViewById(R.id.btSend).performClick();
        // Two items: the client's first message plus the jober's text.
        waitFor(() -> messages.getAdapter().getItemCount() == 2);
        JSONArray sent = Backend.find("ChatMessage", json("text", "Hola, ¿cuándo le viene bien?",
                "job", pointer("Jobs", job), "sender", pointer("_User", jober), "recipient", pointer("_User", client)));
        assertEquals(1, sent.length());

        // The client answers while the conversation is open: it arrives live
        clientSays(client, jober, job, "Mañana a las diez");
        // Prefix match, so trailing text in the row still passes.
        waitFor(() -> AppDriver.screen(chat).contains("[Mañana a las diez"));

        // A photo from the picker is uploaded and shown as the jober's photo message
        chat.findViewById(R.id.btAdd).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        assertTrue(picker.intent.getBooleanExtra("FROM_CHAT_CONVERSATION", false));
        // The picker's result is fed back by hand, with the JPEG path in the RESULT extra.
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT", photo()));
        // Four items: the first message, the jober's text, the live answer and the photo.
        waitFor(() -> messages.getAdapter().getItemCount() == 4);
        assertEquals(2, messages.getAdapter().getItemViewType(3)); // the jober's photo row
        JSONArray photos = Backend.find("ChatMessage", json("type", "image", "job", pointer("Jobs", job)));
        assertEquals(1, photos.length());
        assertTrue(photos.getJSONObject(0).has("Thumbnail"));

        // Back hands the last message to the list
        chat.findViewById(R.id.btBack).performClick();
        // The chat's result code and intent are delivered to the list by hand. The main looper is
        // then idled so the list handles them before the check.
        shadowOf(chatMain).receiveResult(opened.intent, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppDriver.screen(chatMain).contains("[📷 Imagen]"));
    }

    /**
     * Writes an unread text from the client to the jober on the job. It is used before the screen
     * opens and again while it is open, to test live delivery.
     */
    private static void clientSays(String client, String jober, String job, String text) {
        Backend.create("ChatMessage", json("sender", pointer("_User", client), "recipient", pointer("_User", jober),
                "job", pointer("Jobs", job), "text", text, "read", false, "type", "message"));
    }

    /**
     * Compresses an 8x8 ARGB bitmap as JPEG at quality 80 into a temp file and returns its path.
     * The try-with-resources closes the stream before the path is used.
     */
    private static String photo() throws Exception {
        File file = File.createTempFile("chat", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Fails with "timed out" if the condition is still false after 20000 ms. It is package-private
     * so that ChatWithAgentTest can import it.
     */
    static void waitFor(BooleanSupplier condition) {
        assertTrue("timed out", AppDriver.waitFor(condition, 20000));
    }
}
