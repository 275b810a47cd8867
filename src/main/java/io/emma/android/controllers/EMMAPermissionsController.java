/*
 * Checks Android runtime permissions and, when asked to, requests a missing one from the current
 * activity, then routes the system's answer to one registered callback. checkPermission records
 * which request code it used for each permission; onRequestPermissionsResult maps the code back to
 * a permission name and tells the listener granted or denied. So the activity's permission result
 * has to be passed on to onRequestPermissionsResult for the listener to hear anything.
 */
package io.emma.android.controllers;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import io.emma.android.utils.EMMALog;

import java.util.HashMap;
import java.util.Map;

public class EMMAPermissionsController extends EMMABaseController {

    /**
     * Maps each request code handed to the system to its permission name; codes start at 0 and
     * grow by one for each new permission.
     */
    private Map<Integer,String> permissionRequestCodes = new HashMap<>();

    public interface EMMAPermissionsCallback{
        void onPermissionGranted(String permission);
        void onPermissionDenied(String permission);
        void onPermissionWaitingForAction(String permission);
    }

    private EMMAPermissionsCallback permissionsListener;

    public EMMAPermissionsController(EMMAController controller) {
        super(controller);
    }

    /**
     * Returns true only when every permission is granted, so an empty list gives true. The first
     * missing one stops the loop: it returns false, and at most that one permission is requested
     * per call, leaving the rest unchecked.
     */
    public boolean checkPermission(boolean wantToAsk, String... permissions){
        Activity activity = getEMMAController().getCurrentActivity();
        for(int i = 0; i < permissions.length; i++){
            String permission = permissions[i];
            int res = ActivityCompat.checkSelfPermission(getEMMAController().getApplicationContext(),permission);
            if( res != PackageManager.PERMISSION_GRANTED){
                // Without an activity nothing can be requested, so this logs and returns false
                // even when wantToAsk is true.
                if(getEMMAController().getCurrentActivity() == null ) {
                    EMMALog.e("Cannot start location: you need a context of activity");
                    return false;
                }
                if(!wantToAsk){
                    return false;
                }
                if(getPermissionsListener() != null){ getPermissionsListener().onPermissionWaitingForAction(permission); }
                // The request is made even when a rationale should be shown (the user denied once),
                // so the listener always gets a granted or denied result after the waiting notice.
                // Each permission keeps its own request code, so separate calls for different
                // permissions never share one.
                int requestCode = permissionRequestCodes.size();
                // Reuses a known permission's code: with {0:"A"}, asking for "B" gives code 1 and
                // stores it, while asking for "A" again gives 0 and rewrites the same entry.
                for(Map.Entry<Integer,String> entry : permissionRequestCodes.entrySet()){
                    if(entry.getValue().equals(permission)){ requestCode = entry.getKey(); }
                }
                ActivityCompat.requestPermissions(activity, new String[]{permission},requestCode);
                permissionRequestCodes.put(requestCode,permission);
                return false;
            }
        }
        return true;
    }



    /**
     * An unknown request code gives a null permission, which is still passed on to the listener.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        String permission = permissionRequestCodes.get(requestCode);
        // Only the first result is read; an empty array, as from an interrupted request, counts as
        // denied.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            notifyPermissionStatus(permission,true);
        } else {
            notifyPermissionStatus(permission,false);
        }
    }

    /**
     * Does nothing when no listener is set, so results that arrive then are lost.
     */
    private void notifyPermissionStatus(String permission, boolean granted){
        if(getPermissionsListener() != null){
            if(granted){
                getPermissionsListener().onPermissionGranted(permission);
            } else {
                getPermissionsListener().onPermissionDenied(permission);
            }
        }
    }

    public EMMAPermissionsCallback getPermissionsListener() {
        return permissionsListener;
    }

    public void setPermissionsListener(EMMAPermissionsCallback permissionsListener) {
        this.permissionsListener = permissionsListener;
    }
}
