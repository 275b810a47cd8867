/*
 * Checks the advantages screen against the backend. A jober is signed in and driven from the
 * launcher through home to the advantages list. The Cards rows are then fetched with a direct REST
 * query, and the list's item count, the second row's two texts and the URL that row's tap passes
 * to the web viewer are compared with them. The list is measured and laid out by hand so that its
 * view holders exist for lookup.
 */
package es.jalberen.jobinpro.advantages;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import es.jalberen.jobinpro.AppDriver;
import es.jalberen.jobinpro.Backend;
import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.viewer.WebViewActivity;

/** Advantages: home's menu lists the stand-in's active Cards in order; a tap opens the card's page. */
@RunWith(RobolectricTestRunner.class)
public class AdvantagesTest {

    @After
    public void tearDown() {
        AppDriver.resetParse();
    }

    @Test
    public void listsTheActiveCardsAndOpensOnesUrl() throws Exception {
        Backend.signIn(Backend.jober("Tasks", 1));
        AppDriver.launch();
        Activity home = AppDriver.follow(20000);
        home.findViewById(R.id.btAdvantages).performClick();
        Activity advantages = AppDriver.follow(5000);
        assertEquals(AdvantagesActivity.class, advantages.getClass());

        JSONArray cards = Backend.request("GET", "classes/Cards?order=Order&where=%7B%22Active%22%3Atrue%7D", null)
                .getJSONArray("results");
        RecyclerView list = advantages.findViewById(R.id.recyclerDiscounts);
        // The adapter may be attached asynchronously, so this waits up to 10 s; otherwise
        // getAdapter() on the next line could be null.
        AppDriver.waitFor(() -> list.getAdapter() != null, 10000);
        assertEquals(cards.length(), list.getAdapter().getItemCount());
        // Robolectric gives the RecyclerView no real layout pass, so an exact 1080x1920 size is
        // forced here. Without a layout no rows are bound, and findViewHolderForAdapterPosition
        // returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Adapter position 1 is compared with query index 1. This needs at least two matching
        // cards, and the adapter must keep the query's Order sorting.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        JSONObject card = cards.getJSONObject(1);
        assertEquals(card.getString("Title"), ((TextView) row.itemView.findViewById(R.id.tvAdvantage1)).getText().toString());
        assertEquals(card.getString("Subtitle"), ((TextView) row.itemView.findViewById(R.id.tvAdvantage2)).getText().toString());

        // The row's click starts the web viewer, and Robolectric only records that intent, which
        // nextStarted then returns.
        row.itemView.performClick();
        Intent web = AppDriver.nextStarted(5000);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(card.getString("Url"), web.getStringExtra("URL"));
    }
}
