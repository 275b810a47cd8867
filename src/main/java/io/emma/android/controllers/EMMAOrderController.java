/*
 * Builds one in-progress purchase order and sends it, or a cancellation for a placed order, to the
 * web service as JSON. A caller starts an order with startOrder, fills it with addProduct and
 * setCurrency, then calls trackOrder, which merges the order with base request fields, the active
 * push notification id, the stored customer id, attribution and device data. cancelOrder works
 * apart from the current order and needs only an order id plus a known customer id.
 */
package io.emma.android.controllers;

import android.os.Build;

import io.emma.android.model.internal.EMMAOrder;
import io.emma.android.utils.EMMALog;
import io.emma.android.utils.EMMAUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EMMAOrderController extends EMMABaseController{


    /**
     * The only order being built; null until startOrder succeeds. trackOrder does not clear it.
     */
    private EMMAOrder currentOrder;

    public EMMAOrderController(EMMAController controller) {
        super(controller);
    }

    /**
     * Still sends a purchase request when no order is started; the payload then holds only base,
     * push, customer, attribution and device fields.
     */
    public void trackOrder() {

        // The base map is the one every extra field is put into, so later puts override keys it
        // already holds.
        Map<String, Object> baseOrderMap = getEMMAController().getWebServiceController().getBaseRequestMap();

        // Order fields are merged before the push and customer keys, so those two win if the order
        // map uses the same keys.
        Map<String, Object> orderMap = parseOrderToMap();
        if (orderMap != null) {
            baseOrderMap.putAll( orderMap );
        }

        String notificationId = EMMAPushController.getCurrentNotificationId();
        if (notificationId != null) {
            // The push id is sent as a one-element JSON array rather than a bare string.
            baseOrderMap.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.PUSHID), new JSONArray(Collections.singletonList(notificationId)));
        }


        String[] mailAndId = getEMMAController().getDataController().getUserMailAndID();
        // Index 1 of the returned pair is the customer id; the literal "Undefined" marks a user
        // with no id, and then the key is left out.
        if (!mailAndId[1].equals("Undefined")) {
            baseOrderMap.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.CUSTOMER_ID), mailAndId[1]);
        }

        getEMMAController().getAttributionController().addAttributionCampaignIfNeeded(baseOrderMap);

        getEMMAController().getDeviceController().addDeviceInfoKeys(baseOrderMap);


        if( baseOrderMap != null )
        try {
            JSONObject jsonObject = new JSONObject(baseOrderMap);
            Map<String, String> params = new HashMap<>();
            params.put("apiUser", EMMAConfig.getInstance(getEMMAController().getApplicationContext()).getApiUser());
            params.put("apiKey", EMMAConfig.getInstance(getEMMAController().getApplicationContext()).getApiKey());
            params.put("operation", EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.ADDPURCHASE)); // operation name
            params.put("json", jsonObject.toString());
            // The request goes out with operation ADDPURCHASE and the extra arguments 1, null and
            // 6; any exception while building or sending is only logged.
            getEMMAController().getWebServiceController().callURL(getEMMAController().getApplicationContext(),
                    params,
                    1,
                    null,
                    6);
        }catch (Exception e){
            EMMALog.e(e);
        }
    }

    /**
     * Returns null without an order, which trackOrder treats as nothing to merge.
     */
    private Map<String,Object> parseOrderToMap() {
        if ( currentOrder == null )
            return null;

        return currentOrder.toMap();
    }

    /**
     * Returns silently, sending nothing, when the stored customer id is "Undefined"; otherwise the
     * orderId given is sent as is, even if null.
     */
    public void cancelOrder( String orderId ) {

        String[] mailAndId = getEMMAController().getDataController().getUserMailAndID();
        String customerId = mailAndId[1];
        if (customerId.equals("Undefined")) {
            return;
        }

        String uuid = getEMMAController().getDeviceController().getUUID();

        String deviceID = getEMMAController().getDeviceController().getDeviceID();

        // Falls back to "Undefined" so the device key is always present.
        String model = Build.MODEL != null ? Build.MODEL : "Undefined";

        Map<String, Object> keyValues = getEMMAController().getWebServiceController().getBaseRequestMap();
        keyValues.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.UDID), uuid);
        keyValues.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.DEVICE_ID), deviceID);
        keyValues.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.DEVICE), model);

        keyValues.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.ORDER_ID), orderId);
        keyValues.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.CUSTOMER_ID), customerId);
        // The state value "1" marks the purchase update sent under UPDATEPURCHASE as a
        // cancellation.
        keyValues.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.ESTADO), "1");
        keyValues.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.TIMESTAMP), EMMAUtils.getTimeStamp());
        if( keyValues != null )
        try {
            JSONObject jsonObject = new JSONObject(keyValues);
            Map<String, String> params = new HashMap<>();
            params.put("apiUser", EMMAConfig.getInstance(getEMMAController().getApplicationContext()).getApiUser());
            params.put("apiKey", EMMAConfig.getInstance(getEMMAController().getApplicationContext()).getApiKey());
            params.put("operation", EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.UPDATEPURCHASE)); // operation name
            params.put("json", jsonObject.toString());
            EMMALog.d("Canceling order (ID=7) withParam:" + keyValues.toString());
            getEMMAController().getWebServiceController().callURL(getEMMAController().getApplicationContext(),
                    params,
                    1,
                    null,
                    7);
        }catch (Exception e){
            EMMALog.e(e);
        }
    }


    /**
     * Any earlier order is dropped first, so a failed start still leaves no order. A null
     * customerId is replaced by the stored id; if that is "Undefined", no order is created and
     * later addProduct or setCurrency calls only log an error.
     */
    public void startOrder(String orderId, String customerId, float discountCouponAmount, String discountCouponName, String discountCouponCode, Map<String, String> extraFields){
        EMMALog.d("Starting order");
        if(currentOrder != null){
            EMMALog.d("Emptying previous order");
            currentOrder = null;
        }

        if (customerId == null) {
            String[] mailAndId = getEMMAController().getDataController().getUserMailAndID();
            if ( !mailAndId[1].equals("Undefined") ) {
                customerId = mailAndId[1];
            }
        }

        if (customerId != null) {
            EMMALog.d("Creating order for customerID:" + customerId);
            currentOrder = new EMMAOrder(orderId,customerId,discountCouponAmount,discountCouponName,discountCouponCode,extraFields);
        }
    }

    /**
     * Products only go into an order already started; otherwise the call is logged and ignored.
     */
    public void addProduct(String productId, String productName, float quantity, float price, Map<String, String> extraFields){
        if(currentOrder != null){
            currentOrder.addProduct(productId,productName,quantity,price,extraFields);
            EMMALog.d("Product added. CurrentOrder:" + currentOrder.toMap().toString());
        } else {
            EMMALog.d("Error: Order not started");
        }
    }
    /**
     * Like addProduct, this does nothing but log when no order is started.
     */
    public void setCurrency(String currency){
        if(currentOrder != null){
            currentOrder.setCurrency(currency);
        } else {
            EMMALog.d("Error: Order not started");
        }
    }





}
