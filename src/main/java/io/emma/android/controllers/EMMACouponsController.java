package io.emma.android.controllers;

import io.emma.android.interfaces.EMMACouponsInterface;
import io.emma.android.model.EMMACoupon;
import io.emma.android.model.internal.EMMAInAppResponse;
import io.emma.android.utils.EMMALog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller Class of eMMa coupons feature
 */
public class EMMACouponsController extends EMMABaseController {

    // List of callback to do actions async
    private List<EMMACouponsInterface> couponsInterfaces = new ArrayList<EMMACouponsInterface>();

    public EMMACouponsController(EMMAController eMMaController) {
        super(eMMaController);
    }

    /**
     * Register in the coupon callback list
     *
     * @param emmaci callback to register
     */
    public void addCouponsCallback(EMMACouponsInterface emmaci) {
        // Duplicates and null are accepted; a callback added twice is notified twice.
        couponsInterfaces.add(emmaci);
    }

    /**
     * Method that gets list of available coupons.
     */
    public void legacyGetCoupons() {
        internalGetCoupons();
    }

    /**
     * Method that gets available coupon using given coupon id
     *
     * @param couponID id of coupon
     */
    public void legacyGetCoupon(int couponID) {
        internalGetCoupon(couponID);
    }

    /**
     * Method that gets available coupon valid redeems using a given coupon id
     *
     * @param couponID id of coupon
     */
    public void legacyGetCouponValidRedeems(int couponID) {
        internalGetCouponValidRedeems(couponID);
    }

    /**
     * Method used to cancel coupon redemption
     *
     * @param couponId      id of coupons
     * @param cancelRedeems number of redeems to cancel
     */
    public void legacyCancelCoupon(int couponId, int cancelRedeems) {
        internalCancelCoupon(couponId, cancelRedeems);
    }

    /**
     * Method that redeems the given coupon asynchronously.
     *
     * @param couponId id of coupon
     */
    public void legacyRedeemCoupon(int couponId) {
        internalRedeemCoupon(couponId);
    }

    /**
     * Method that gets available coupon valid redeems using a given coupon id
     *
     * @param couponId id of coupon
     */
    public void internalGetCouponValidRedeems(int couponId) {

        // Each request starts from the shared base map, and the coupon-specific keys are added on
        // top of it.
        Map<String, Object> map = getEMMAController().getWebServiceController().getBaseRequestMap();

        map.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.COUPON_ID), String.valueOf(couponId));

        // Add user ID if exists
        String[] mailAndID = getEMMAController().getDataController().getUserMailAndID();
        // "Undefined" is the default getUserMailAndID returns when no user ID is stored, so the
        // customer key is sent only for an identified user.
        if (!mailAndID[1].equals("Undefined")) {
            String customerId = mailAndID[1];
            map.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.CUSTOMER_ID), customerId);
        }

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("operation", EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.GETCOUPONVALIDREDEEMS));
        // The request body is the map serialized as one JSON string under "json", next to the
        // operation name and the API credentials.
        parameters.put("json", new JSONObject(map).toString());
        parameters.put("apiUser", EMMAConfig.getInstance(getEMMAController().getApplicationContext()).getApiUser());
        parameters.put("apiKey", EMMAConfig.getInstance(getEMMAController().getApplicationContext()).getApiKey());

        // The read operations pass 0 as the third argument, while redeem and cancel pass 1.
        getEMMAController().getWebServiceController().callURL(getEMMAController().getApplicationContext(), parameters, 0, null, 22);

    }

    /**
     * Method that gets list of available coupons.
     */
    private void internalGetCoupons() {
        Map<String, Object> map = getEMMAController().getWebServiceController().getBaseRequestMap();

        // Add user id if exists
        String[] mailAndID = getEMMAController().getDataController().getUserMailAndID();
        if (!mailAndID[1].equals("Undefined")) {
            String customerId = mailAndID[1];
            map.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.CUSTOMER_ID), customerId);
        }

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("operation", EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.CHECKCOUPONS));
        parameters.put("json", new JSONObject(map).toString());
        parameters.put("apiUser", EMMAConfig.getInstance(getEMMAController().getApplicationContext()).getApiUser());
        parameters.put("apiKey", EMMAConfig.getInstance(getEMMAController().getApplicationContext()).getApiKey());

        getEMMAController().getWebServiceController().callURL(getEMMAController().getApplicationContext(), parameters, 0, null, 17);
    }

    /**
     * Method that gets available coupon using given coupon id
     *
     * @param couponId id of coupon
     */
    private void internalGetCoupon(int couponId) {
        Map<String, Object> map = getEMMAController().getWebServiceController().getBaseRequestMap();

        map.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.COUPON_ID), String.valueOf(couponId));

        // Add user ID if exists
        String[] mailAndID = getEMMAController().getDataController().getUserMailAndID();
        if (!mailAndID[1].equals("Undefined")) {
            String customerId = mailAndID[1];
            map.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.CUSTOMER_ID), customerId);
        }

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("operation", EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.GETCOUPON));
        parameters.put("json", new JSONObject(map).toString());
        parameters.put("apiUser", EMMAConfig.getInstance(getEMMAController().getApplicationContext()).getApiUser());
        parameters.put("apiKey", EMMAConfig.getInstance(getEMMAController().getApplicationContext()).getApiKey());

        getEMMAController().getWebServiceController().callURL(getEMMAController().getApplicationContext(), parameters, 0, null, 21);

    }

    /**
     * Method used to cancel coupon redemption
     *
     * @param couponId      id of coupon
     * @param cancelRedeems number of redeems to cancel
     */
    private void internalCancelCoupon(int couponId, int cancelRedeems) {
        Map<String, Object> map = getEMMAController().getWebServiceController().getBaseRequestMap();

        map.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.COUPON_ID), String.valueOf(couponId));
        // The cancel count is sent as a string, like the coupon ID.
        map.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.CANCELCOUNT), String.valueOf(cancelRedeems));

        // Add user ID if exists
        String[] mailAndID = getEMMAController().getDataController().getUserMailAndID();
        if (!mailAndID[1].equals("Undefined")) {
            String customerId = mailAndID[1];
            map.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.CUSTOMER_ID), customerId);
        }

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("operation", EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.CANCELCOUPON));
        parameters.put("json", new JSONObject(map).toString());
        parameters.put("apiUser", EMMAConfig.getInstance(getEMMAController().getApplicationContext()).getApiUser());
        parameters.put("apiKey", EMMAConfig.getInstance(getEMMAController().getApplicationContext()).getApiKey());

        getEMMAController().getWebServiceController().callURL(getEMMAController().getApplicationContext(), parameters, 1, null, 20);

    }

    /**
     * Method that redeems the given coupon asynchronously.
     *
     * @param couponId id of coupon
     */
    public void internalRedeemCoupon(int couponId) {
        Map<String, Object> map = getEMMAController().getWebServiceController().getBaseRequestMap();

        map.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.COUPON_ID), String.valueOf(couponId));

        // Add user ID if exists
        String[] mailAndID = getEMMAController().getDataController().getUserMailAndID();
        if (!mailAndID[1].equals("Undefined")) {
            String customerId = mailAndID[1];
            map.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.CUSTOMER_ID), customerId);
        }

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("operation", EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.REDEEMCOUPON));
        parameters.put("json", new JSONObject(map).toString());
        parameters.put("apiUser", EMMAConfig.getInstance(getEMMAController().getApplicationContext()).getApiUser());
        parameters.put("apiKey", EMMAConfig.getInstance(getEMMAController().getApplicationContext()).getApiKey());

        getEMMAController().getWebServiceController().callURL(getEMMAController().getApplicationContext(), parameters, 1, null, 18);
    }

    /**
     * Method to parse the JSONObject to a EMMACoupon
     *
     * @param c coupon JSON
     * @return the coupon, or null if its filter info rejects it
     * @throws JSONException if the coupon ID is missing
     */
    public EMMACoupon parseCoupon(JSONObject c) throws JSONException {
        // Only ID is required: getInt throws JSONException when it is missing, while every other
        // field falls back to optInt/optString defaults (0 or empty string).
        EMMACoupon coupon = new EMMACoupon();

        coupon.setCouponId(c.getInt("ID"));
        coupon.setCurrentRedemms(c.optInt("CURRENT_REDEEMS"));

        // SimpleDateFormat is not thread-safe, so a new instance per call keeps concurrent parses
        // from sharing state. Example input: "2024-01-31 23:59:00".
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // optString returns an empty string for a missing BEGIN, which fails to parse and so
            // also lands in the catch below.
            coupon.setDateBegin(df.parse(c.optString("BEGIN")));
        } catch (ParseException e) {
            // An unparsable or missing begin date falls back to the moment of parsing rather than
            // leaving the field unset.
            coupon.setDateBegin(new Date());
        }

        try {

            coupon.setDateEnd(df.parse(c.optString("END")));
        } catch (ParseException e) {
            // Same fallback as BEGIN, so a coupon without a usable END gets an end date equal to
            // the parse time.
            coupon.setDateEnd(new Date());
        }

        coupon.setImageUrl(c.optString("IMAGE_URL"));
        coupon.setDescription(c.optString("DESCRIPTION"));
        coupon.setTitle(c.optString("TITLE"));
        coupon.setMaxRedeem(c.optInt("MAX_REDEEM"));
        coupon.setOfferCode(c.optString("OFFER_CODE"));
        // FILTER_INFO may be absent; optJSONObject then yields null and checkFilterInfo receives
        // that null.
        JSONObject filter = c.optJSONObject("FILTER_INFO");

        // The filter check runs after all fields are read, so a rejected coupon is still fully
        // parsed before being dropped.
        boolean shouldShow = getEMMAController().getWebServiceController().checkFilterInfo(filter);
        if (shouldShow) {
            return coupon;
        } else {
            return null;
        }
    }

    /**
     * Method to convert response of getCoupon call
     *
     * @param response server response
     * @return A list of EMMACoupon, if exists any.
     */
    private List<EMMACoupon> parseCouponsResponse(JSONObject response) {

        try {
            // A missing status throws and is caught below, and a present non-200 status returns
            // null as well, so null marks a failure and an empty list means no coupons.
            int status = response.getInt("status");
            if (status != 200)
                return null;

            JSONArray array = response.getJSONArray("response");

            List<EMMACoupon> couponsList = new ArrayList<EMMACoupon>();
            // Coupons rejected by their filter come back as null from parseCoupon and are skipped,
            // so the list can be shorter than the array.
            for (int i = 0; i < array.length(); i++) {
                EMMACoupon coupon = parseCoupon(array.getJSONObject(i));
                if (coupon != null)
                    couponsList.add(coupon);
            }

            return couponsList;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Redeem callback. The parameter indicates if the operation was successful or not.
     *
     * @param success boolean that represents the result of the redemption operation
     */
    void treatRedeemResponse(boolean success) {
        // With no registered callbacks the result is only logged and otherwise lost.
        if (couponsInterfaces.size() > 0) {

            // Callbacks run in registration order; null entries may be in the list because
            // addCouponsCallback accepts null, so each one is checked.
            for (EMMACouponsInterface emmaInterface : couponsInterfaces) {
                if (emmaInterface != null) {
                    emmaInterface.onCouponRedemption(success);
                }
            }
        } else {
            EMMALog.d("legacyRedeemCoupon: context is not an EMMACouponsInterface!");
        }
    }

    /**
     * Cancel coupon callback. The parameter indicates if the operation was successful or not.
     *
     * @param success boolean that represents the result of the coupon cancel operation
     */
    void treatCouponCancel(boolean success) {
        if (couponsInterfaces.size() > 0) {

            for (EMMACouponsInterface emmaInterface : couponsInterfaces) {
                if (emmaInterface != null) {
                    emmaInterface.onCouponCancelled(success);
                }
            }
        } else {
            EMMALog.d("legacyCancelCoupon: context is not an EMMACouponsInterface!");
        }
    }

    /**
     * Method that receives the Callback of getCoupons
     *
     * @param response server response
     */
    void treatGetCoupons(JSONObject response) {
        if (couponsInterfaces.size() > 0) {
            // Parsing happens once and the same list instance, possibly null, is handed to every
            // callback.
            List<EMMACoupon> couponsList = parseCouponsResponse(response);

            for (EMMACouponsInterface emmaInterface : couponsInterfaces) {
                if (emmaInterface != null) {
                    emmaInterface.onCouponsReceived(couponsList);
                }
            }
        } else {
            EMMALog.d("legacyGetCoupons: context is not an EMMACouponsInterface!");
        }

    }

    /**
     * Get coupons callback that handles the failure.
     */
    void treatGetCouponsFailed() {
        if (couponsInterfaces.size() > 0) {
            for (EMMACouponsInterface emmaInterface : couponsInterfaces) {
                if (emmaInterface != null) {
                    emmaInterface.onCouponsFailure();
                }
            }
        } else {
            EMMALog.d("legacyGetCoupons: context is not an EMMACouponsInterface!");
        }

    }

    /**
     * Method that parses the get coupon response
     *
     * @param response server response
     */
    void treatGetCouponResponse(JSONObject response) {
        if (couponsInterfaces.size() > 0) {
            // If parsing throws, callbacks get the failure callback; if the filter rejects the
            // coupon, this stays null and callbacks get an empty list.
            EMMACoupon coupon = null;
            try {
                coupon = parseCoupon(response);
            } catch (Exception jsonException) {
                treatGetCouponsFailed();
                return;
            }

            for (EMMACouponsInterface emmaInterface : couponsInterfaces) {
                if (emmaInterface != null) {
                    // Arrays.asList gives a fixed-size list, so callbacks cannot add to or remove
                    // from it.
                    emmaInterface.onCouponsReceived(coupon != null ? Arrays.asList(coupon) : new ArrayList<EMMACoupon>());
                }
            }
        } else {
            EMMALog.d("legacyGetCoupon: context is not an EMMACouponsInterface!");
        }

    }

    /**
     * Coupon valid redeems callback successful.
     *
     * @param validRedeems The number of redemptions of the coupon.
     */
    void treatValidRedeemsResponse(int validRedeems) {

        if (couponsInterfaces.size() > 0) {
            for (EMMACouponsInterface emmaInterface : couponsInterfaces) {
                if (emmaInterface != null) {
                    emmaInterface.onCouponValidRedeemsReceived(validRedeems);
                }
            }
        } else {
            EMMALog.d("validRedeems: context is not an EMMACouponsInterface!");
        }

    }

    /**
     * Method that is called when is received a successful response from get coupons request
     *
     * @param response parsed response
     */
    public void treatCouponsResponse(EMMAInAppResponse response) {
        // Unlike the legacy handlers, this one neither checks for an empty callback list nor logs
        // when nothing is registered.
        for (EMMACouponsInterface emmaInterface : couponsInterfaces) {
            if (emmaInterface != null) {
                emmaInterface.onCouponsReceived(response.coupons);
            }
        }
    }

    /**
     * Method that is called when is received a response from redeem coupons request
     *
     * @param response parsed response
     * @param status   response status code
     */
    public void treatRedeemResponse(EMMAInAppResponse response, String status) {
        for (EMMACouponsInterface emmaInterface : couponsInterfaces) {
            if (emmaInterface != null) {
                // Only the exact status string "211" counts as a successful redemption; any other
                // value, including other 2xx codes, reports false.
                if (status.equals("211")) {
                    emmaInterface.onCouponRedemption(true);
                } else {
                    emmaInterface.onCouponRedemption(false);
                }
            }
        }
    }

    /**
     * Method that is called when is received a response from cancel coupon request
     *
     * @param response parsed response
     * @param status   response status code
     */
    public void treatCancelCouponResponse(EMMAInAppResponse response, String status) {
        for (EMMACouponsInterface emmaInterface : couponsInterfaces) {
            if (emmaInterface != null) {
                // The status is parsed inside the loop, once per callback; a non-numeric status
                // throws NumberFormatException, and a null status throws as well.
                int statusValue = Integer.valueOf(status);
                // Any 2xx code, 200 through 299, counts as a successful cancel.
                if (statusValue >= 200 && statusValue < 300) {
                    emmaInterface.onCouponCancelled(true);
                } else {
                    emmaInterface.onCouponCancelled(false);
                }
            }
        }
    }

    /**
     * Method that is called when is received a successful response from get valid redeems request
     *
     * @param response parsed response
     * @param status   response status code
     */
    public void treatValidRedeemsResponse(EMMAInAppResponse response, String status) {
        for (EMMACouponsInterface emmaInterface : couponsInterfaces) {
            if (emmaInterface != null) {
                // The status is not consulted here; whatever validRedeems the parsed response
                // holds is forwarded.
                emmaInterface.onCouponValidRedeemsReceived(response.validRedeems);
            }
        }
    }

}
