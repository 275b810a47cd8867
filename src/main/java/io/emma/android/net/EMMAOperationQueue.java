package io.emma.android.net;

import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.emma.android.controllers.EMMAConfig;
import io.emma.android.controllers.EMMAController;
import io.emma.android.controllers.EMMADeepLinkController;
import io.emma.android.controllers.EMMAOperationController;
import io.emma.android.interfaces.EMMAOperationStatusInterface;
import io.emma.android.interfaces.EMMARuleHandler;
import io.emma.android.model.EMMAResponse;
import io.emma.android.model.internal.EMMADevice;
import io.emma.android.model.internal.EMMAObservableTransmitObject;
import io.emma.android.model.internal.EMMAOperation;
import io.emma.android.model.internal.EMMAOperationStatusResponse;
import io.emma.android.model.internal.EMMAOperationsResponse;
import io.emma.android.model.internal.EMMARule;
import io.emma.android.model.internal.EMMARuleResponse;
import io.emma.android.model.internal.EMMATransmitObject;
import io.emma.android.utils.EMMALog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

/**
 * Class responsible to determine which transmit operations needs to be sent.
 * A scheduled executor is launched that periodically sends the accumulated
 * operations.
 * The {@link EMMAOperationQueue} is responsible for sending the accumulated/grouped data to the EMMA server.
 *
 * @see EMMAController
 * @see EMMAOperationController
 */
public class EMMAOperationQueue {

    public enum QueueState {
        WAITING,
        SENDING,
        ERROR
    }

    //Table that holds the operations objects to be sent not having the DeviceID
    private static List<EMMATransmitObject> operationsCache;

    //Table that holds all the operations that needs to be sent.
    private static Map<String, EMMATransmitObject> operationsTable;

    //Scheduled executor engine.
    private static ScheduledExecutorService scheduledExecutor;

    //Scheduler task to run transmission job.
    private static ScheduledFuture currentOperationTask;

    private final EMMAOperationController operationController;

    //Quick reference to EMMAController to anything we need
    private EMMAController emmaController;

    //Current device info object
    private EMMADevice device;

    //Internal state of the queue operation.
    private QueueState currentState;

    private EMMARuleHandler ruleHandler;

    public EMMAOperationQueue(final EMMAController emmaController) {
        this.device = emmaController.getDevice();
        this.emmaController = emmaController;
        this.operationController = new EMMAOperationController(emmaController);

        if (operationsCache == null) {
            operationsCache = new CopyOnWriteArrayList<>();
        }

        if (operationsTable == null) {
            operationsTable = Collections.synchronizedMap(new HashMap<String, EMMATransmitObject>());
        }

        if (scheduledExecutor == null) {
            scheduledExecutor = Executors.newSingleThreadScheduledExecutor();

            if (currentOperationTask != null) {
                currentOperationTask.cancel(false);
                currentOperationTask = null;
            }
        }

        if (currentOperationTask == null) {
            currentOperationTask = scheduledExecutor.scheduleAtFixedRate(processOperationQueue(), 0,
                    EMMAConfig.getInstance(emmaController.getApplicationContext()).getQueueTime(), TimeUnit.SECONDS);
        }
    }

    private synchronized Runnable processOperationQueue() {
        return new Runnable() {
            @Override
            public void run() {
                sendOperations();
            }
        };
    }

    private synchronized void sendOperations() {
        final EMMAOperation operation = getOperation();

        if (!canExecuteQueue(operation))
            return;

        onStartedRequests(operation);
        changeQueueState(QueueState.SENDING);
        removeImmediateOperations(operation);

        operationController.execute(operation, new EMMAOperationStatusInterface() {
            @Override
            public void onObjectsSent(EMMAOperation operation, EMMAOperationsResponse response) {
                processSuccessResponse(operation, response);
                changeQueueState(QueueState.WAITING);
            }

            @Override
            public void onObjectsFailed(EMMAOperation operation, Throwable cause) {
                EMMALog.d("Failed to send operation");
                changeQueueState(QueueState.ERROR);
                processErrorResponse(operation, cause);
            }
        });
    }

    /**
     * Update the queue state, and forces to call send operations
     * in case there is at least one immediate transmit object
     * in operation table
     *
     * @param newState operations queue state
     */
    private void changeQueueState(final QueueState newState) {
        this.currentState = newState;

        if (newState == QueueState.WAITING && isImmediateObjects()) {
            sendOperations();
        }
    }

    /**
     * Add object to be transmit by the queue
     *
     * @param object to be transmited
     */
    public synchronized void addObjectToQueue(EMMATransmitObject object) {
        if (EMMAConfig.getInstance(emmaController.getApplicationContext()).isUserTrackingDisabled()) {
            EMMALog.d("Discarded object because user opted out tracking");
            return;
        }

        emmaController.getCampaignController().getRequestedInAppMessages().put(object.getId(),
                object.getId());

        if (device.haveUUID())
            operationsTable.put(object.getId(), object);
        else
            operationsCache.add(object);

        if (object.isImmediateOperation())
            sendOperations();
    }

    /***
     * On an SSL handshake error the objects of the operation are removed
     * from the queue. Listeners of the operation are notified of the failure.
     * @param operation EMMAOperation
     * @param throwable Throwable
     */
    private synchronized void processErrorResponse(final EMMAOperation operation, final Throwable throwable) {
        if (throwable != null) {
            if (throwable instanceof SSLHandshakeException) {
                if (operation != null) {
                    for (EMMATransmitObject transmit : operation.operations) {
                        setObjectTransmitted(transmit.getId());
                    }
                }
            }
        }

        onFailedRequests(operation);
    }

    /**
     * Process the server response in order to remove the objects that have been sent with success status.
     *
     * @param operationsObject from server
     */
    private synchronized void processSuccessResponse(final EMMAOperation operation, final
    EMMAOperationsResponse operationsObject) {
        if (operationsObject == null || operationsObject.operations == null)
            return;

        for (EMMAOperationStatusResponse item : operationsObject.operations) {
            EMMATransmitObject req = operation.getResquestById(item.id);
            if (item.isTransmittedOk()) {
                setObjectTransmitted(item.id);
                if (item.response != null) {
                    notifyResponse(req, item);
                } else {
                    onFailedRequest(req);
                }
            } else if (item.isServerError()) {
                onFailedRequest(req);
                setObjectTransmitted(item.id);
            }
        }
    }

    /**
     * Get an operation object with all pending objects to send
     *
     * @return {@link EMMAOperation} object to be sent
     */
    private EMMAOperation getOperation() {
        final EMMAOperation operation = new EMMAOperation();
        operation.setOperations(getAllObjects());
        return operation;
    }

    private EMMATransmitObject[] getObjectsToSend() {
        final EMMATransmitObject[] pendentes = new EMMATransmitObject[operationsTable.values().size()];
        return operationsTable.values().toArray(pendentes);
    }

    /**
     * Get all the objects from table
     *
     * @return a {@link List} of {@link EMMATransmitObject}
     */
    private List<EMMATransmitObject> getAllObjects() {
        return Arrays.asList(getObjectsToSend());
    }

    /**
     * Check if there is at least one transmit object flagged
     * as immediate
     *
     * @return true or false
     */
    private boolean isImmediateObjects() {
        for (final EMMATransmitObject object : getAllObjects()) {
            if (object.isImmediateOperation())
                return true;
        }

        return false;
    }

    private void setObjectTransmitted(String id) {
        if (operationsTable.containsKey(id)) {
            operationsTable.remove(id);
            EMMALog.d("Transmitted object with id: " + id);
        }
    }

    /**
     * Check if there is a valid operation to process, generally valid opperations
     * are the ones containing a DeviceUUID and at least one pending operation
     *
     * @param operation pending operation object
     * @return true or false
     */
    private boolean canExecuteQueue(final EMMAOperation operation) {
        if (currentState == QueueState.SENDING) {
            return false;
        }

        if (!device.haveUUID())
            return false;

        if (operation.operations.size() < 1) {
            EMMALog.d("Empty operations");
            return false;
        }

        return true;
    }

    /*
    Methods to process different kind of operation responses
     */
    private void notifyResponse(final EMMATransmitObject request, final EMMAOperationStatusResponse statusResponse) {

        final EMMAResponse emmaResponse = statusResponse.response;

        final String id = statusResponse.id;
        if (isRuleResponse(emmaResponse)) {
            notifyRuleResponse(request, emmaResponse.rule);
        } else if (isInAppResponse(emmaResponse)) {
            notifyInAppResponse(id, request, emmaResponse);
        } else if (emmaResponse.config != null) {
            parseConfig(emmaResponse);
        } else if (isInstallAttributionResponse(statusResponse.type, statusResponse.action)) {
            notifyInstallAttributionResponse();
        } else if (emmaResponse.data != null) {
            notifyDataResponse(emmaResponse.data, statusResponse.type, statusResponse.action);
        } else {
            onSuccessRequest(request, false);
        }
    }

    private boolean isInAppResponse(final EMMAResponse response) {
        return ((response.inAppResponse != null && response.inAppResponse.type != null) ||
                (response.nativeAdResponse != null && response.nativeAdResponse.getCampaignId() != null) ||
                (response.nativeAdsResponse != null && response.nativeAdsResponse.size() > 0));
    }

    private boolean isRuleResponse(final EMMAResponse response) {
        return (response.rule != null && response.rule.type != null);
    }

    private void notifyRuleResponse(final EMMATransmitObject request, final EMMARuleResponse ruleResponse) {
        onSuccessRequest(request, true);

        if (ruleHandler != null) {
            final EMMARule rule = EMMARule.createFromResponse(ruleResponse);
            if (rule != null) ruleHandler.onRuleReceived(rule);
        }
    }

    /**
     * Notifies about an in app message to be shown
     *
     * @param requestId id of the operation response
     * @param object request that produced the response
     * @param emmaResponse response containing the in app message
     */
    private void notifyInAppResponse(final String requestId, final EMMATransmitObject object, final EMMAResponse emmaResponse) {
        onSuccessRequest(object, true);
        emmaController.getCampaignController().treatInAppResponse(emmaResponse, requestId);
    }

    private void notifyDataResponse(JsonElement dataJson, String type, String action) {
        if (type.equals("user") && action.equals("attribution_info")) {
            if (dataJson.isJsonObject()) {
                JsonObject jsonObject = dataJson.getAsJsonObject();
                JsonObject attributeJson = jsonObject.getAsJsonObject("attributionInfo");
                if (attributeJson != null) {
                    emmaController.getUserController().parseInstallAttributionInfo(attributeJson);
                }
            }
        } else if (type.equals("stu") && action.equals("resolve")) {
            if(dataJson.isJsonObject()) {
                JsonObject jsonObject = dataJson.getAsJsonObject();
                JsonElement urlElement = jsonObject.get("url");
                if(urlElement != null) {
                    String url = urlElement.getAsString();

                    EMMADeepLinkController deepLinkController = new EMMADeepLinkController(emmaController.getApplicationContext());
                    deepLinkController.processDeeplink(Uri.parse(url));
                }
            }
        }
    }

    /**
     * The event controller parses the screen events
     * from the configuration
     *
     * @param emmaResponse response containing the configuration
     */
    private void parseConfig(EMMAResponse emmaResponse) {
        emmaController.getEventController().parseScreenEvents(emmaResponse.config.events);
    }

    private boolean isInstallAttributionResponse(String type, String action) {
        return type.equals("attribution") && action.equals("add");
    }

    private void notifyInstallAttributionResponse() {
        emmaController.getReferrerController().applyInstallAttributionAsSent();
    }

    /*
    End of operations responses process
     */

    /**
     * Sets the handler notified when a rule is received.
     *
     * @param listener object to be notified.
     */
    public void setRuleHandler(EMMARuleHandler listener) {
        ruleHandler = listener;
    }


    /**
     * send all operations from cache to the table operations, in order to send during regular schedule time
     */
    public synchronized void flushOperationsCache() {
        for (EMMATransmitObject object : operationsCache) {
            object.setDevice(device);
            addObjectToQueue(object);
        }
        operationsCache.clear();
    }

    /**
     * Method to remove immediate operations marked with
     * removeOnError
     *
     * @param operation completed operation structure
     */
    private synchronized void removeImmediateOperations(final EMMAOperation operation) {
        for (final EMMATransmitObject object : operation.operations) {
            if (object.isImmediateOperation() && object.removeOnError())
                setObjectTransmitted(object.getId());
        }
    }

    /**
     * Force queue to run
     */
    public void flush() {
        sendOperations();
    }

    /**
     * Force queue to run and free the internal
     * {@link ScheduledExecutorService}
     */
    public void reset() {
        flush();

        if (scheduledExecutor != null) {
            scheduledExecutor.shutdown();
            scheduledExecutor = null;
        }

        currentOperationTask = null;
    }

    private void onStartedRequests(EMMAOperation operation) {
        try {
            if (operation == null) {
                return;
            }

            for (EMMATransmitObject trackRequest : operation.operations) {
                if (trackRequest instanceof EMMAObservableTransmitObject) {
                    EMMAObservableTransmitObject request = (EMMAObservableTransmitObject) trackRequest;
                    if (request.getRequestListener() != null) {
                        String customId = request.getCustomId();
                        request.getRequestListener().onStarted(customId == null ? request.getId() : customId);
                    }
                }
            }
        } catch (Exception e) {
            EMMALog.e(e);
        }
    }

    private void onSuccessRequest(EMMATransmitObject trackRequest, boolean closed) {
        try {
            if (trackRequest instanceof EMMAObservableTransmitObject) {
                EMMAObservableTransmitObject request = (EMMAObservableTransmitObject) trackRequest;
                if (request.getRequestListener() != null) {
                    String customId = request.getCustomId();
                    request.getRequestListener().onSuccess(customId == null ? request.getId() : customId, closed);
                }
            }
        } catch (Exception e) {
            EMMALog.e(e);
        }
    }

    private void onFailedRequest(EMMATransmitObject trackRequest) {
        try {
            if (trackRequest instanceof EMMAObservableTransmitObject) {
                EMMAObservableTransmitObject request = (EMMAObservableTransmitObject) trackRequest;
                if (request.getRequestListener() != null) {
                    String customId = request.getCustomId();
                    request.getRequestListener().onFailed(customId == null ? request.getId() : customId);
                }
            }
        } catch (Exception e) {
            EMMALog.e(e);
        }
    }

    private void onFailedRequests(EMMAOperation operation) {
        try {
            if (operation == null) {
                return;
            }

            for (EMMATransmitObject trackRequest : operation.operations) {
                if (trackRequest instanceof EMMAObservableTransmitObject) {
                    EMMAObservableTransmitObject request = (EMMAObservableTransmitObject) trackRequest;
                    if (request.getRequestListener() != null) {
                        String customId = request.getCustomId();
                        request.getRequestListener().onFailed(customId == null ? request.getId() : customId);
                    }
                }
            }
        } catch (Exception e) {
            EMMALog.e(e);
        }
    }
}
