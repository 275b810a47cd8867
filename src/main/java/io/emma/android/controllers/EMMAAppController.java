package io.emma.android.controllers;

import android.view.WindowManager;

public class EMMAAppController extends EMMABaseController {

    public EMMAAppController(EMMAController emmaController) {
        super(emmaController);
    }

    /**
     * <p>
     * Infers whether the app has a status bar from the window flags of the current activity.
     * </p>
     *
     * @return false if the current activity's window has the fullscreen flag set, true otherwise
     */
    public boolean appHaveStatusBar() {
        // Requires a current activity with a window; a null activity throws here.
        int flags = getEMMAController().getCurrentActivity().getWindow().getAttributes().flags;
        return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    }

    /**
     * <p>
     * If the status bar height cannot be determined (for any reason), 0
     * will be returned so it is suggested to always check the return of this
     * method.
     * </p>
     *
     * @return In pixels, the height of the status bar for the application or 0 if the status bar height cannot be determined for any reason
     */
    public int getStatusBarHeight() {
        int statusBarHeight = 0;

        // A zero identifier means the platform dimen was not found, so the height stays 0.
        int resourceId = getEMMAController().getCurrentActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getEMMAController().getCurrentActivity().getResources().getDimensionPixelSize(resourceId);
        }

        return statusBarHeight;
    }

}
