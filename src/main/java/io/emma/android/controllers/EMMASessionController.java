package io.emma.android.controllers;

import io.emma.android.utils.EMMALog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class EMMASessionController extends EMMABaseController{

    public EMMASessionController(EMMAController EMMAController) {
        super(EMMAController);
    }

    // variable used to hold session initial data
    private Date startSessionTime;

    // variable for minimum session duration to be considered for session, in milliseconds
    private final int MINIMUM_SESSION_DURATION = 1000;

    /**
     * initialise time for current session
     */
    public void initSessionTime(){

        startSessionTime = new Date();

    }

    /**
     * end current session and increment session counter, end time and average time for sessions
     */
    public void endSessionTime(){

        Date endSessionDate = new Date();
        long sessionTime = endSessionDate.getTime() - startSessionTime.getTime();

        float averageSessionTime = getEMMAController().getDataController().getAverageSessionTime();
        int totalNumSessions = getEMMAController().getDataController().getNumSessions();

        // only consider session if it's longer than the minimum session duration
        if(sessionTime > MINIMUM_SESSION_DURATION) {

            // total time of all sessions, including the current one
            float totalSessionTime = averageSessionTime * totalNumSessions + sessionTime;

            // average session time
            if (totalNumSessions > 0) {
                totalSessionTime = totalSessionTime / (float)(totalNumSessions + 1);
            }

            // increment total number of sessions
            totalNumSessions += 1;

            // sessions numbers check
            EMMALog.d("Num total sessions: " + totalNumSessions);

            // Save session count and time data
            getEMMAController().getDataController().saveSessionTimeData(totalSessionTime, totalNumSessions);

            // Track app session event

            //convert session time from milliseconds to seconds
            float fSessionTime = sessionTime / 1000f;

            Map<String, Object> mapSessionEvent = new HashMap<String, Object>();
            if(!Float.isInfinite(fSessionTime))
                mapSessionEvent.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.SESSION_TIME), fSessionTime);

            getEMMAController().getEventController().trackEvent("emma_app_session", mapSessionEvent, false);
        }
    }
}
