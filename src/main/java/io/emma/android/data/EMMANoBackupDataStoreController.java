/*
 * Records, in the no-backup files directory, whether install attribution has been sent, stored as
 * a Boolean object through FileController.
 */
package io.emma.android.data;

import android.content.Context;

import java.io.File;

/**
 * Controller responsible for file NoBackup operations
 */

public class EMMANoBackupDataStoreController {

    private Context context;

    // Constructor
    public EMMANoBackupDataStoreController(Context context) {
        this.context = context;
    }

    private File getFileDir() {
        // Files here are excluded from automatic backup, so the flag is not restored onto another
        // device.
        return context.getNoBackupFilesDir();
    }

    public void applyInstallAttributionAsSent() {
        FileController.saveObject(getFileDir(), "install_attribution_sent", true);
    }

    public boolean isInstallAttributionSent() {
        Object installAttrSent = FileController.loadObject(getFileDir(), "install_attribution_sent");

        // No loaded object counts as not sent; a non-Boolean object would make the cast throw.
        if (installAttrSent == null) {
            return false;
        }

        return (boolean) installAttrSent;
    }
}
