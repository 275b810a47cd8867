package io.emma.android;

import android.content.Context;
import android.content.Intent;

import io.emma.android.controllers.EMMAConfig;
import io.emma.android.controllers.EMMAController;
import io.emma.android.interfaces.EMMACouponsInterface;
import io.emma.android.interfaces.EMMAInAppMessageInterface;
import io.emma.android.model.EMMAInAppRequest;
import io.emma.android.model.EMMAPushOptions;
import io.emma.android.utils.EMMALog;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Public entry point of the SDK. startSession stores the configuration and starts one
 * EMMAController; every other call is forwarded to it and does nothing before a session starts.
 */
public class EMMA {

    private static final EMMA INSTANCE = new EMMA();

    private volatile EMMAController emmaController;

    private EMMA() {
    }

    public static EMMA getInstance() {
        return INSTANCE;
    }

    /**
     * Call once from Application.onCreate, so the lifecycle callbacks see the first activity.
     * Later calls for the same application are ignored; a new application (as in a test run)
     * gets a new controller.
     */
    public synchronized void startSession(Configuration configuration) {
        Context context = configuration.getContext();
        if (emmaController != null && emmaController.getApplicationContext() == context) {
            EMMALog.d("EMMA session already started");
            return;
        }
        EMMAConfig.saveConfig(context, configuration);
        EMMAController controller = new EMMAController(context);
        emmaController = controller;
        controller.startSession();
    }

    private EMMAController getController() {
        EMMAController controller = emmaController;
        if (controller == null) {
            EMMALog.d("EMMA session not started");
        }
        return controller;
    }

    public void trackEvent(String eventToken, Map<String, Object> attributes) {
        EMMAController controller = getController();
        if (controller != null) {
            controller.getEventController().trackEvent(eventToken, attributes, false);
        }
    }

    public void loginUser(String userId, String email, Map<String, String> extras) {
        EMMAController controller = getController();
        if (controller != null) {
            controller.getUserController().loginUser(userId, email, extras);
        }
    }

    public void registerUser(String userId, String email, Map<String, String> extras) {
        EMMAController controller = getController();
        if (controller != null) {
            controller.getUserController().registerUser(userId, email, extras);
        }
    }

    public void trackExtraUserInfo(Map<String, String> userInfo) {
        EMMAController controller = getController();
        if (controller != null) {
            controller.getUserController().trackExtraUserInfo(userInfo);
        }
    }

    /**
     * A null customerId takes the logged-in user's id; without one no order is started.
     */
    public void startOrder(String orderId, String customerId, float discountAmount, String discountName,
                           String discountCode, Map<String, String> extras) {
        EMMAController controller = getController();
        if (controller != null) {
            controller.getOrderController().startOrder(orderId, customerId, discountAmount, discountName, discountCode, extras);
        }
    }

    public void addProduct(String productId, String productName, float quantity, float price, Map<String, String> extras) {
        EMMAController controller = getController();
        if (controller != null) {
            controller.getOrderController().addProduct(productId, productName, quantity, price, extras);
        }
    }

    public void trackOrder() {
        EMMAController controller = getController();
        if (controller != null) {
            controller.getOrderController().trackOrder();
        }
    }

    public void cancelOrder(String orderId) {
        EMMAController controller = getController();
        if (controller != null) {
            controller.getOrderController().cancelOrder(orderId);
        }
    }

    /**
     * Stores the options pushes are shown with and registers the device for push.
     */
    public void startPushSystem(EMMAPushOptions options) {
        EMMAController controller = getController();
        if (controller != null) {
            controller.getPushController().startPushSystem(options);
        }
    }

    /**
     * Asks the server for the in-app message (or coupon operation) the request names; the reply
     * is shown on the current activity or handed to the listener.
     */
    public void getInAppMessage(EMMAInAppRequest request, EMMAInAppMessageInterface listener) {
        EMMAController controller = getController();
        if (controller != null) {
            controller.getCampaignController().getInAppMessage(request, listener);
        }
    }

    public void addCouponsCallback(EMMACouponsInterface callback) {
        EMMAController controller = getController();
        if (controller != null) {
            controller.getCouponsController().addCouponsCallback(callback);
        }
    }

    public Set<EMMAInAppMessageInterface> getInAppListeners() {
        EMMAController controller = getController();
        if (controller == null) {
            return Collections.emptySet();
        }
        return controller.getCampaignController().getInAppListeners();
    }

    /**
     * To be called from the opened activity's onNewIntent/onCreate with its intent, so a push
     * that started it is marked as handled.
     */
    public void onNewNotification(Intent intent, boolean checkForRichPushUrl) {
        EMMAController controller = getController();
        if (controller != null && intent != null) {
            controller.getPushController().onNewNotification(intent, checkForRichPushUrl);
        }
    }

    /**
     * Settings read by EMMAConfig.saveConfig. Values left null keep what is stored (URL, queue
     * time); session key, apiUser and apiKey are stored as given.
     */
    public static class Configuration {

        private final Context context;
        private final String urlBase;
        private final String sessionKey;
        private final String apiUser;
        private final String apiKey;
        private final Integer queueTime;

        private Configuration(Builder builder) {
            context = builder.context;
            urlBase = builder.urlBase;
            sessionKey = builder.sessionKey;
            apiUser = builder.apiUser;
            apiKey = builder.apiKey;
            queueTime = builder.queueTime;
        }

        public Context getContext() {
            return context;
        }

        public String getUrlBase() {
            return urlBase;
        }

        public String getSessionKey() {
            return sessionKey;
        }

        public String getApiUser() {
            return apiUser;
        }

        public String getApiKey() {
            return apiKey;
        }

        public Integer getQueueTime() {
            return queueTime;
        }

        /**
         * Extra powlink domains are not configurable here; null keeps the stored list.
         */
        public String[] getPowlinkDomains() {
            return null;
        }

        public String[] getShortPowlinkDomains() {
            return null;
        }

        /**
         * Not configurable here; null keeps the stored flag (true by default).
         */
        public Boolean trackScreenEvents() {
            return null;
        }

        public static class Builder {

            private final Context context;
            private String urlBase;
            private String sessionKey;
            private String apiUser;
            private String apiKey;
            private Integer queueTime;

            /**
             * Keeps the application context, which is the Application the session needs.
             */
            public Builder(Context context) {
                this.context = context.getApplicationContext();
            }

            /**
             * The API URL; it must end with "/".
             */
            public Builder setBaseUrl(String urlBase) {
                this.urlBase = urlBase;
                return this;
            }

            public Builder setSessionKey(String sessionKey) {
                this.sessionKey = sessionKey;
                return this;
            }

            public Builder setApiUser(String apiUser) {
                this.apiUser = apiUser;
                return this;
            }

            public Builder setApiKey(String apiKey) {
                this.apiKey = apiKey;
                return this;
            }

            /**
             * Seconds between operation queue sends (default 10).
             */
            public Builder setQueueTime(int seconds) {
                this.queueTime = seconds;
                return this;
            }

            public Configuration build() {
                return new Configuration(this);
            }
        }
    }
}
