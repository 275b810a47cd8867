/*
 * Checks three in-app flows of the EMMA SDK against the server that StandIn drives: four visual
 * campaign formats, a native ad, and the listing and redemption of coupons. Each test first queues
 * the server's answer through StandIn.campaign or StandIn.reply, then calls getInAppMessage. It
 * waits, running the main looper, until the listener or the coupons callback has recorded the
 * result. Ids and template names are random so that StandIn.await and the shared server cannot
 * pick up another run's data.
 */
package io.emma.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import es.jalberen.jobinpro.AppDriver;
import io.emma.android.activities.EMMAWebViewActivity;
import io.emma.android.interfaces.EMMACouponsInterface;
import io.emma.android.interfaces.EMMANativeAdInterface;
import io.emma.android.model.EMMACampaign;
import io.emma.android.model.EMMACoupon;
import io.emma.android.model.EMMAInAppRequest;
import io.emma.android.model.EMMANativeAd;
import io.emma.android.model.EMMANativeAdRequest;

/** In-app messages and coupons: the SDK asks for them and acts on what the server's reply describes. */
@RunWith(RobolectricTestRunner.class)
public class EMMAInAppTest {

    /**
     * JUnit makes a new instance for each test, so this list starts empty every time. It keeps
     * campaigns in the order their callbacks arrive, which the first test indexes by loop
     * position. It is a CopyOnWriteArrayList so the test can read it while SDK callbacks add to
     * it.
     */
    private final List<EMMACampaign> shown = new CopyOnWriteArrayList<>();

    /** Hears what the SDK shows: onShown for in-app messages, onReceived for native ads. */
    private final EMMANativeAdInterface listener = new EMMANativeAdInterface() {
        public void onReceived(EMMANativeAd nativeAd) {
            shown.add(nativeAd);
        }

        public void onShown(EMMACampaign campaign) {
            shown.add(campaign);
        }

        // Hiding and closing are not recorded, so a campaign being closed does not change the
        // counts the tests wait on.
        public void onHide(EMMACampaign campaign) {
        }

        public void onClose(EMMACampaign campaign) {
        }
    };

    @Before
    public void setUp() {
        StandIn.ownQueue();
    }

    @After
    public void tearDown() {
        AppDriver.resetParse();
    }

    @Test
    public void bannerAdballStripAndStartviewAreShown() throws Exception {
        AppDriver.launch();
        // The first screen after the splash, checked later for the banner and strip views that the
        // SDK adds to it.
        Activity screen = AppDriver.follow(20000);
        StandIn.udid();
        EMMACampaign.Type[] types = {EMMACampaign.Type.BANNER, EMMACampaign.Type.ADBALL, EMMACampaign.Type.STRIP,
                EMMACampaign.Type.STARTVIEW};
        // first falls between 100000 and 899999, and the four types get consecutive ids. For
        // example, first = 250000 gives the banner 250000, the adball 250001, the strip 250002 and
        // the startview 250003.
        int first = 100000 + new Random().nextInt(800000);
        for (int i = 0; i < types.length; i++) {
            // The type string is the enum name in lower case, as in "banner". The image URLs point
            // at the same local server that StandIn uses.
            StandIn.campaign(new JSONObject().put("type", types[i].name().toLowerCase()).put("id", String.valueOf(first + i))
                    .put("URL", "https://www.jobin.pro/promo").put("IMAGE_URL", "http://127.0.0.1:1338/ws/promo.png")
                    .put("emma_url_banner_sp", "http://127.0.0.1:1338/ws/banner.png").put("canClose", 1)
                    .put("emma_message", "Oferta de bienvenida").put("emma_background_color", "#ff6600")
                    .put("emma_text_color", "#ffffff"));

            // One request per type, in array order, each one answered by the campaign queued just
            // before it.
            EMMA.getInstance().getInAppMessage(new EMMAInAppRequest(types[i]), listener);
            if (types[i] == EMMACampaign.Type.STARTVIEW) {
                // A startview opens EMMAWebViewActivity, so the test also follows that started
                // activity before it waits for onShown.
                assertEquals(EMMAWebViewActivity.class, AppDriver.follow(20000).getClass());
            }
            final int count = i + 1;
            // Waiting for exactly i + 1 entries makes shown.get(i) the campaign that was just
            // requested. count is a separate final copy because the lambda cannot capture the
            // changing i.
            StandIn.waitFor(() -> shown.size() == count);
            assertEquals(Integer.valueOf(first + i), shown.get(i).getCampaignID());
        }
        // Only the banner and the strip are checked as views on the screen. The adball and the
        // startview are checked only through the listener.
        assertNotNull(screen.findViewById(R.id.emma_banner_id));
        assertNotNull(screen.findViewById(R.id.emma_strip_id));
        // Each impression is reported back.
        StandIn.await("operations", "\"e_inapp_campaign_id\":\"" + (first + 2) + "\"");
    }

    @Test
    public void nativeAdReachesItsListener() throws Exception {
        AppDriver.launch();
        StandIn.udid();
        String template = "ofertas-" + new Random().nextInt(1000000);
        // campaign_id is sent as the string "77" and is expected back from getCampaignID as the
        // Integer 77.
        StandIn.campaign(new JSONObject().put("type", "native_ad").put("id", template).put("campaign_id", "77")
                .put("fields", new JSONArray().put(new JSONObject().put("name", "Title").put("type", "text")
                        .put("value", "Trabajos cerca de ti"))));
        EMMANativeAdRequest request = new EMMANativeAdRequest();
        request.setTemplateId(template);

        EMMA.getInstance().getInAppMessage(request, listener);

        // A native ad reaches the listener through onReceived, not onShown.
        StandIn.waitFor(() -> shown.size() == 1);
        EMMANativeAd ad = (EMMANativeAd) shown.get(0);
        assertEquals("Trabajos cerca de ti", ad.getField("Title"));
        assertEquals(Integer.valueOf(77), ad.getCampaignID());
    }

    /** Coupons travel the same way: the server's coupons reach the caller's callback, a redemption is confirmed. */
    @Test
    public void couponsAreListedAndRedeemed() throws Exception {
        AppDriver.launch();
        StandIn.udid();
        // Holds the coupon list first and the redemption's Boolean second, in the order the
        // callbacks arrive.
        List<Object> heard = new CopyOnWriteArrayList<>();
        EMMA.getInstance().addCouponsCallback(new EMMACouponsInterface() {
            public void onCouponRedemption(boolean success) {
                heard.add(success);
            }

            public void onCouponCancelled(boolean success) {
            }

            public void onCouponsReceived(List<EMMACoupon> coupons) {
                heard.add(coupons);
            }

            public void onCouponsFailure() {
            }

            public void onCouponValidRedeemsReceived(int validRedeems) {
            }
        });
        int id = 1000 + new Random().nextInt(1000000);
        // The match "coupon/check" is in the type/action form, so this reply answers the SDK's
        // coupon check request.
        StandIn.reply("coupon/check", new JSONObject().put("inapp", new JSONObject().put("type", "coupon").put("action", "check")
                .put("coupons", new JSONArray().put(new JSONObject().put("ID", id).put("TITLE", "10% en tu recarga")
                        .put("OFFER_CODE", "JOBIN10").put("MAX_REDEEM", 1)))));

        // No listener is passed here, so the results arrive only through the coupons callback
        // added above.
        EMMA.getInstance().getInAppMessage(new EMMAInAppRequest(EMMACampaign.Type.COUPON), null);
        StandIn.waitFor(() -> !heard.isEmpty());
        List<?> coupons = (List<?>) heard.get(0);
        assertEquals(1, coupons.size());
        // The coupon is serialized with Gson and its JSON is searched for the offer code, instead
        // of being read through a getter.
        assertTrue(new Gson().toJson(coupons.get(0)).contains("\"OFFER_CODE\":\"JOBIN10\""));

        // The test expects this reply, with status "211", to make onCouponRedemption report
        // success as true.
        StandIn.reply("coupon/redeem", new JSONObject().put("status", "211")
                .put("inapp", new JSONObject().put("type", "coupon").put("action", "redeem")));
        EMMAInAppRequest redeem = new EMMAInAppRequest(EMMACampaign.Type.REDEEM_COUPON);
        // The redemption names the coupon by the same random id that the check reply listed,
        // passed as a string.
        redeem.setInAppMessageId(String.valueOf(id));
        EMMA.getInstance().getInAppMessage(redeem, null);
        StandIn.waitFor(() -> heard.size() == 2);
        assertEquals(Boolean.TRUE, heard.get(1));
        // The recorded redeem operation must contain the coupon's id.
        assertTrue(StandIn.await("operations", "\"redeem\"").toString().contains(String.valueOf(id)));
    }
}
