/*
 * Turns tracked events into internal requests and queues them for sending. Each request is built
 * from the current device, flagged for rule evaluation when its token is a screen event, and given
 * attribution campaign data before it is queued. The screen event list comes from dashboard
 * definitions passed to parseScreenEvents, and until that list exists every token counts as a
 * screen event. A start-session event is queued at most once per controller instance.
 */
package io.emma.android.controllers;

import io.emma.android.model.EMMAEventRequest;
import io.emma.android.model.internal.EMMADashboardEvent;
import io.emma.android.model.internal.EMMAInternalEventRequest;
import io.emma.android.model.internal.EMMAStartSessionEvent;
import io.emma.android.utils.EMMALog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class EMMAEventController extends EMMABaseController {

    /**
     * Null until parseScreenEvents first runs; while null, isScreenEvent treats every token as a
     * screen event.
     */
    private List<EMMADashboardEvent> screenEvents;
    private AtomicBoolean isSessionStarted = new AtomicBoolean(false);

    public EMMAEventController(EMMAController center) {
        super(center);
    }

    public void trackEvent(EMMAEventRequest eventToTrack) {
        // Events without a token are dropped with an error log instead of being queued.
        if (eventToTrack.getToken() == null) {
            EMMALog.e("Token cannot be null");
            return;
        }
        EMMAInternalEventRequest event = new EMMAInternalEventRequest(getEMMAController().getDevice(), eventToTrack);
        if (isScreenEvent(eventToTrack.getToken())) {
            event.setRule(true);
        }
        getEMMAController().getAttributionController().addAttributionCampaignIfNeeded(event);
        getEMMAController().getOperationQueue().addObjectToQueue(event);

    }

    public void trackEvent(String eventToken, Map<String, Object> attributes, boolean triggerRule) {
        EMMAInternalEventRequest event = new EMMAInternalEventRequest(getEMMAController().getDevice(), eventToken, triggerRule);
        if (attributes != null) {
            event.setAttributes(attributes);
        }
        // triggerRule forces the rule flag on, but false does not prevent it: a token that matches
        // a screen event sets it anyway.
        if (isScreenEvent(eventToken) || triggerRule) {
            event.setRule(true);
        }
        getEMMAController().getAttributionController().addAttributionCampaignIfNeeded(event);
        getEMMAController().getOperationQueue().addObjectToQueue(event);
    }

    /**
     * Replaces the kept list with the definitions that are both active and screen events. An empty
     * input leaves an empty list, after which no token is a screen event.
     */
    public void parseScreenEvents(List<EMMADashboardEvent> events) {
        if (screenEvents == null) {
            screenEvents = new ArrayList<>();
        }
        screenEvents.clear();
        for (EMMADashboardEvent screenDef : events) {
            if (screenDef.isActive() && screenDef.isScreenEvent()) {
                screenEvents.add(screenDef);
            }
        }
    }

    private boolean isScreenEvent(String token) {
        if (screenEvents == null) {
            return true;
        } else {
            // Matching relies on EMMADashboardEvent equality against an instance built from the
            // token alone.
            return screenEvents.contains(new EMMADashboardEvent(token));
        }
    }

    public void sendStartSessionEventIfNeeded() {
        if (!isSessionStarted.get()) {
            // The flag is set before queuing and never cleared, so later calls on this instance
            // queue nothing.
            isSessionStarted.set(true);
            EMMAStartSessionEvent sessionEvent = new EMMAStartSessionEvent(getEMMAController().getDevice());
            getEMMAController().getAttributionController().addAttributionCampaignIfNeeded(sessionEvent);
            getEMMAController().getOperationQueue().addObjectToQueue(sessionEvent);
        }
    }

}
