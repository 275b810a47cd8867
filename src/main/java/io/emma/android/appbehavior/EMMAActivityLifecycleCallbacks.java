/*
 * Application-wide activity lifecycle listener that drives session timing, screen-view events and
 * the controller's current activity. It starts session time when constructed and restarts it when
 * an activity resumes after the app was judged to be in the background. The app counts as
 * backgrounded only when a pause is not followed by a resume within CHECK_DELAY milliseconds; at
 * that point the session time ends and the operation queue is flushed. Started activities produce
 * an "emma_auto_event" screen event when screen tracking is on, except EMMAWebViewActivity. The
 * delayed check runs on a main-looper handler, the same thread as the lifecycle callbacks that
 * touch the flags.
 */
package io.emma.android.appbehavior;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import io.emma.android.activities.EMMADeepLinkActivity;
import io.emma.android.activities.EMMAWebViewActivity;
import io.emma.android.controllers.EMMAConfig;
import io.emma.android.controllers.EMMAController;
import io.emma.android.utils.EMMALog;

import java.util.HashMap;
import java.util.Map;

public class EMMAActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private Handler handler;
    private Runnable check;
    private EMMAController emmaController;
    /**
     * Starts true because the constructor has already begun session time. Only the delayed check
     * sets it false, and onResumed sets it back to true.
     */
    private boolean mIsForeground = true;
    /**
     * True from a pause until the next resume; the delayed check reads it to see whether any
     * activity came back.
     */
    private boolean mPaused = true;

    public EMMAActivityLifecycleCallbacks(EMMAController emmaController) {
        handler = new Handler(Looper.getMainLooper());
        this.emmaController = emmaController;
        this.emmaController.getSessionController().initSessionTime();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        this.onStarted(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        this.onCreated(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        this.onPaused(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.onResumed(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        this.onStopped(activity);
    }

    /**
     * Milliseconds. Switching from activity A to B pauses A and then resumes B; if B resumes
     * within this delay, the check finds mPaused false and the session continues.
     */
    private final int CHECK_DELAY = 100;

    private boolean trackActivityView(Activity activity) {
        if (!EMMAConfig.getInstance(activity).trackScreenEvents()) {
            return false;
        }
        if (activity == null) {
            return true;
        }
        return !activity.getClass().equals(EMMAWebViewActivity.class);
    }

    private void onPaused(Activity activity) {
        mPaused = true;

        // Cancelling the earlier check means only the latest pause can end the session.
        if (check != null) {
            handler.removeCallbacks(check);
        }

        // Ends the session only if no activity resumed within the delay
        handler.postDelayed(check = new Runnable() {
            @Override
            public void run() {
                if (mIsForeground && mPaused) {
                    mIsForeground = false;
                    try {
                        emmaController.getSessionController().endSessionTime();
                        emmaController.getOperationQueue().flush();
                    } catch (Exception e) {
                        EMMALog.e("Error sending session time");
                    }
                }
            }
        }, CHECK_DELAY);
    }

    private void onCreated(Activity activity) {
        emmaController.setCurrentActivity(activity);
        // An EMMADeepLinkActivity being created does not send the start-session event.
        if (!activity.getClass().equals(EMMADeepLinkActivity.class)) {
            emmaController.getEventController().sendStartSessionEventIfNeeded();
        }
    }

    private void onStarted(Activity activity) {
        emmaController.getCampaignController().cleanRules();
        // The check uses the activity being started, not the controller's current activity,
        // which is still the previous one at this point.
        if (trackActivityView(activity)) {
            String className = activity.getClass().getSimpleName();
            // When getTitle() returns null, the simple class name is used, e.g. "MainActivity".
            String title = activity.getTitle() != null ? activity.getTitle().toString() : className;
            Map<String, Object> args = new HashMap<>();
            args.put("e_event_type", "e_screen_event");
            args.put("e_screen_name", title);
            emmaController.getEventController().trackEvent("emma_auto_event", args, true);
        }

        // System activities do not become the current activity on start, but onCreated and
        // onResumed set it for every activity.
        if (!emmaController.getSystemActivities().contains(activity.getClass())) {
            emmaController.setCurrentActivity(activity);
        }
    }

    private void onResumed(Activity activity) {
        mPaused = false;
        boolean wasBackground = !mIsForeground;
        mIsForeground = true;
        if (wasBackground) {
            emmaController.getSessionController().initSessionTime();
        }
        emmaController.setCurrentActivity(activity);
    }

    private void onStopped(Activity activity) {

    }
}
