/*
 * Tests the saved cards screen against PayCard rows created for a new jober. card() writes a row
 * readable by its owner, and row() returns the bound view at a list position. The test makes the
 * second card the default with a tap, deletes the first with a long press, and checks that the
 * linking screen rejects a 10-digit card number. The list shows one more child than there are
 * cards; the extra one is the add tile.
 */
package es.jalberen.jobinpro.configuration.card;

import static es.jalberen.jobinpro.Backend.json;
import static es.jalberen.jobinpro.Backend.pointer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import es.jalberen.jobinpro.AppDriver;
import es.jalberen.jobinpro.Backend;
import es.jalberen.jobinpro.R;

/** Cards: the user's cards are listed; a tap makes one the default, a long press deletes one. */
@RunWith(RobolectricTestRunner.class)
public class CardActionTest {

    @Before
    public void setUp() {
        AppDriver.startProviders();
    }

    @After
    public void tearDown() {
        AppDriver.resetParse();
    }

    private static String card(String user, String last4, boolean isDefault) {
        // CardId joins the last four digits and the user id. The ACL grants read to that user
        // alone.
        return Backend.create("PayCard", json("Jober", pointer("_User", user), "Default", isDefault,
                "CardId", "card_" + last4 + user, "Last4", last4, "Brand", "visa", "ExpMonth", 7, "ExpYear", 2031,
                "ACL", json(user, json("read", true))));
    }

    private static android.view.View row(RecyclerView list, int position) {
        // Throws NullPointerException if no holder is bound at the position, so callers wait for
        // the child count first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsCardsChangesDefaultDeletesAndRefusesIncompleteNumber() {
        String user = Backend.jober();
        String first = card(user, "1111", true);
        String second = card(user, "2222", false);
        Backend.signIn(user);
        Activity cards = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), CardActionActivity.class));
        RecyclerView list = cards.findViewById(R.id.recyclerCardAction);
        // Three children: two cards plus the add tile.
        assertTrue(AppDriver.waitFor(() -> list.getChildCount() == 3, 20000));
        System.out.println("Screen: " + AppDriver.screen(cards));
        assertTrue(AppDriver.screen(cards).contains("**** **** **** 2222"));

        // Newest first: a tap on the second card makes it the default.
        row(list, 0).performClick();
        // The tap asks for confirmation, and btAction accepts it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btAction).performClick();
        assertTrue(AppDriver.waitFor(() -> Backend.get("PayCard", second).optBoolean("Default"), 20000));
        // Making one card the default clears the flag on the other.
        assertEquals(false, Backend.get("PayCard", first).optBoolean("Default"));

        // A long press on the first card deletes it.
        AppDriver.waitFor(() -> list.getChildCount() == 3 && AppDriver.dialog().isEmpty(), 20000);
        // The older card, first, sits at position 1, and the long press goes to its main view.
        row(list, 1).findViewById(R.id.main).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btAction).performClick();
        // Two children remain: second and the add tile.
        assertTrue(AppDriver.waitFor(() -> list.getChildCount() == 2, 20000));
        assertEquals(0, Backend.find("PayCard", json("objectId", first)).length());

        // The add tile opens the linking screen, which refuses an incomplete card number.
        row(list, 1).performClick();
        Activity link = AppDriver.follow(5000);
        ((EditText) link.findViewById(R.id.etUser)).setText("ANA PEREZ");
        ((EditText) link.findViewById(R.id.etCard)).setText("4242424242");
        ((EditText) link.findViewById(R.id.etExpiration)).setText("07/31");
        ((EditText) link.findViewById(R.id.etCVC)).setText("123");
        // Ten digits are short of a full card number, so the screen refuses with wrongCardNumber.
        link.findViewById(R.id.btVinculate).performClick();
        assertEquals(link.getString(R.string.wrongCardNumber), ShadowToast.getTextOfLatestToast());
    }
}
