package io.emma.android.net;

import java.util.Map;

/**
 * A request ready to run: its details, the caller's data handed back on completion and the thread
 * priority to send it with.
 */
public class EMMACustomRequest {

    private final EMMARequestDetails details;
    private final Map<String, Object> userInfo;
    private final int priorityThread;

    public EMMACustomRequest(EMMARequestDetails details, Map<String, Object> userInfo, int priorityThread) {
        this.details = details;
        this.userInfo = userInfo;
        this.priorityThread = priorityThread;
    }

    public EMMARequestDetails getDetails() {
        return details;
    }

    public Map<String, Object> getUserInfo() {
        return userInfo;
    }

    public int getPriorityThread() {
        return priorityThread;
    }
}
