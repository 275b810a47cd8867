/*
 * Covers what the app and the EMMA SDK send during a session: the session start, a tracked event,
 * user registration and login, extra user properties, and a purchase followed by its cancellation.
 * setUp records the start time, launches the app and waits for the device id, so every test runs
 * inside a started session. Each test then calls the EMMA facade and looks for the matching
 * request on the server through StandIn.await, using random values so that only this run's
 * requests match.
 */
package io.emma.android;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.UUID;

import es.jalberen.jobinpro.AppDriver;

/** App starts the session; events, the user, their properties and purchases go out through the facade. */
@RunWith(RobolectricTestRunner.class)
public class EMMASessionTest {

    /**
     * The time in milliseconds just before the launch. await uses it to ignore requests recorded
     * before this test.
     */
    private long since;

    @Before
    public void setUp() {
        StandIn.ownQueue();
        // Taken before the launch so that the session's own requests are recorded at or after it.
        since = System.currentTimeMillis();
        AppDriver.launch();
        StandIn.udid();
    }

    @After
    public void tearDown() {
        AppDriver.resetParse();
    }

    @Test
    public void appStartsTheSession() throws Exception {
        // setUp has already waited for the id, so this returns at once: waitFor checks its
        // condition before idling.
        String udid = StandIn.udid();

        // The session start must carry the apiUser header jobinpro and the device id in the params
        // of its first operation.
        JSONObject start = StandIn.await("operations", "\"eventName\":\"emma_start_session\"", since);
        assertEquals("jobinpro", start.getJSONObject("headers").getString("apiUser"));
        assertEquals(udid, start.getJSONObject("body").getJSONArray("operations").getJSONObject(0)
                .getJSONObject("params").getString("udid"));
        // The session's first user update asks the server for its id of this user, which the SDK keeps.
        JSONObject user = StandIn.await("updateuser", "emma_retrieve", since - 30000);
        assertEquals(udid, user.getJSONObject("json").getString("udid"));
        // eMMa_Internal_ID reads as -1 until stored. It must equal the ideMMaUser the server sent
        // in its recorded reply.
        StandIn.waitFor(() -> StandIn.prefs().getInt("eMMa_Internal_ID", -1) != -1);
        assertEquals(user.getJSONObject("reply").getJSONObject("response").getInt("ideMMaUser"),
                StandIn.prefs().getInt("eMMa_Internal_ID", -1));
    }

    @Test
    public void trackEventSendsItsAttributes() throws Exception {
        String token = "emma-test-" + UUID.randomUUID();

        // The attribute value is the string "12", and it is checked as a string.
        EMMA.getInstance().trackEvent(token, Collections.<String, Object>singletonMap("amount", "12"));

        JSONObject event = StandIn.await("operations", token).getJSONObject("body").getJSONArray("operations")
                .getJSONObject(0).getJSONObject("params");
        assertEquals(token, event.getString("eventName"));
        assertEquals("12", event.getJSONObject("attributes").getString("amount"));
    }

    /** Waits until the SDK has stored {@code userId} as its user, once the server accepted it. */
    private static void assertStoredUser(String userId) {
        // waitFor ends quietly after its tries, so assertEquals is what fails with the expected
        // and actual ids.
        StandIn.waitFor(() -> userId.equals(StandIn.prefs().getString("eMMa_UserID", null)));
        assertEquals(userId, StandIn.prefs().getString("eMMa_UserID", null));
    }

    @Test
    public void registerThenLoginStoresTheUserGiven() throws Exception {
        String registered = "reg-" + UUID.randomUUID();
        String logged = "log-" + UUID.randomUUID();

        EMMA.getInstance().registerUser(registered, registered + "@example.com", null);
        // Registration must reach the server as a newregister request; the later login must arrive
        // as firstlogin, with the email in its json body.
        StandIn.await("newregister", registered);
        assertStoredUser(registered);

        EMMA.getInstance().loginUser(logged, logged + "@example.com", null);
        assertEquals(logged + "@example.com", StandIn.await("firstlogin", logged).getJSONObject("json").getString("email"));
        assertStoredUser(logged);
    }

    @Test
    public void userPropertiesGoWithTheServersUserId() throws Exception {
        String city = "Sevilla-" + UUID.randomUUID();
        // The property request carries the internal id as the form field ideMMaUser, so the test
        // waits until that id is stored.
        StandIn.waitFor(() -> StandIn.prefs().getInt("eMMa_Internal_ID", -1) != -1);

        EMMA.getInstance().trackExtraUserInfo(Collections.singletonMap("jober_city", city));

        JSONObject sent = StandIn.await("updateuser", city);
        assertEquals(city, sent.getJSONObject("json").getString("jober_city"));
        assertEquals(String.valueOf(StandIn.prefs().getInt("eMMa_Internal_ID", -1)),
                sent.getJSONObject("form").getString("ideMMaUser"));
    }

    @Test
    public void purchaseIsTrackedAndCancelled() throws Exception {
        String user = "buyer-" + UUID.randomUUID();
        String order = "order-" + UUID.randomUUID();
        EMMA.getInstance().loginUser(user, user + "@example.com", null);
        // The purchase's customerid is expected to be the logged-in user, so the login has to be
        // stored before the order starts.
        assertStoredUser(user);

        EMMA.getInstance().startOrder(order, null, 0f, null, null, null);
        EMMA.getInstance().addProduct("pack-10", "Pack 10 creditos", 1f, 9.99f, null);
        EMMA.getInstance().trackOrder();
        JSONObject purchase = StandIn.await("addpurchase", order).getJSONObject("json");
        assertEquals(user, purchase.getString("customerid"));
        JSONObject product = purchase.getJSONArray("products").getJSONObject(0);
        assertEquals("pack-10", product.getString("product_id"));
        // 9.99f widened to a double is about 9.9899997, so the price is compared within 0.001.
        assertEquals(9.99, product.getDouble("price"), 0.001);

        // The cancellation goes out as updatepurchase for the same order and still names the
        // logged-in user.
        EMMA.getInstance().cancelOrder(order);
        assertEquals(user, StandIn.await("updatepurchase", order).getJSONObject("json").getString("customerid"));
    }
}
