/*
 * Decides whether to show an app-rating prompt, shows it, and keeps its state in a private
 * SharedPreferences file so the decision holds across launches. Chained setters configure an
 * instance, then init() runs checkIfAlertWillBeShown and either shows the dialog or runs the
 * NotShowCallback. Showing the dialog stores the current version name and the show time and clears
 * the first-time flag. Every button click comes back to this object's onClick, which opens the
 * store page or sets the remind-later flag, then forwards to the caller's listener. Set all
 * options before init(), because init() reads them right away.
 */
package io.emma.android.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import io.emma.android.utils.EMMALog;

import java.util.Date;

/**
 * Registers itself as the click and cancel listener on the dialog, so preference updates happen
 * here before the caller's listeners run.
 */
public class EMMARate implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    /**
     * Caller-supplied dialog; when it stays null, showDefaultDialog builds the dialog from the
     * text fields.
     */
    private AlertDialog.Builder dialogBuilder = null;

    private String applicationId;

    private DialogInterface.OnClickListener clickListener;
    private DialogInterface.OnCancelListener cancelListener;

    private String title;
    private String message;
    private String rate;
    private String later;
    private String dismiss;

    /**
     * Keys in the shared preferences file; together they record what the prompt has already done.
     */
    private final static String LAST_VERSION_KEY = "last_version_rate";
    private final static String FIRST_TIME_DIALOG = "first_time_dialog";
    private final static String REMIND_ME_LATER = "remind_me_later";
    private final static String LAST_FREQUENCY_SHOW = "last_frequency_show";

    private Activity context;
    private SharedPreferences preferences;
    /**
     * Minimum hours between prompts; 0 turns the time-based rule off entirely.
     */
    private int rateFrequency = 0;
    private boolean customMessage = false;
    /**
     * Boxed so that null can mean startActivity, while a value selects startActivityForResult with
     * this code.
     */
    private Integer REQUEST_CODE = null;
    private NotShowCallback notShowCallback = null;
    private boolean afterUpdateVersion = false;

    public EMMARate(Activity activity) {
        this.context = activity;
        // Opens the same preferences file on every instance, so all instances share the flags and
        // timestamps.
        this.preferences = activity.getSharedPreferences("kEMMAFilesName", Context.MODE_PRIVATE);
    }

    public EMMARate setShowAfterUpdateVersion(boolean afterUpdateVersion) {
        this.afterUpdateVersion = afterUpdateVersion;
        return this;
    }

    public EMMARate setCustomDialog(AlertDialog.Builder dialogBuilder) {
        this.dialogBuilder = dialogBuilder;
        return this;
    }

    public EMMARate setActivityOnResultCode(int requestCode) {
        this.REQUEST_CODE = requestCode;
        return this;
    }

    public EMMARate setNotShowCallback(NotShowCallback callback) {
        this.notShowCallback = callback;
        return this;
    }

    public EMMARate setOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
        return this;
    }

    /**
     * These texts are used only by showDefaultDialog, so they have no effect once setCustomDialog
     * has supplied a builder.
     */
    public EMMARate whitCustomMessage(String title, String message, String rate, String later, String dismiss) {
        this.title = title;
        this.message = message;
        this.rate = rate;
        this.later = later;
        this.dismiss = dismiss;
        this.customMessage = true;
        return this;
    }

    /**
     * The rules are tried in order and the first true one wins: first launch, then frequency
     * elapsed, then remind-later, then version change. The first-launch and remind-later flags are
     * consumed only when their own rule fires. If the first-launch rule wins, a pending
     * remind-later flag stays set for the next call.
     */
    private boolean checkIfAlertWillBeShown() {
        if (preferences.getBoolean(FIRST_TIME_DIALOG, true)) {
            preferences.edit().putBoolean(FIRST_TIME_DIALOG, false).apply();
            return true;
        }

        if (this.rateFrequency != 0) {
            if (this.inTime()) {
                return true;
            }
        }

        if (preferences.getBoolean(REMIND_ME_LATER, false)) {
            preferences.edit().putBoolean(REMIND_ME_LATER, false).apply();
            return true;
        }

        if (this.afterUpdateVersion) {
            String lastAppVersion = preferences.getString(LAST_VERSION_KEY, "");
            // Nothing stored reads as "", so after a first show the check compares against the
            // saved version; if getAppVersion itself returns "", both sides match and nothing is
            // shown.
            return !this.getAppVersion().equals(lastAppVersion);
        }
        
        return false;
    }

    /**
     * The only entry point that shows anything; call it after all setters.
     */
    public EMMARate init() {
        if (this.checkIfAlertWillBeShown()) {
            this.showRateDialog();
        } else if (this.notShowCallback != null) {
            this.notShowCallback.then();
        }
        return this;
    }

    private String getAppVersion() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A null versionName becomes "" so the equals comparison in checkIfAlertWillBeShown
            // never sees null.
            return info.versionName != null ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            EMMALog.d("App version not found for rate");
            return "";
        }
    }

    private void showRateDialog() {
        // The state is saved before the dialog appears, so a cancelled or ignored prompt still
        // counts as shown for the frequency and version rules.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(LAST_VERSION_KEY, this.getAppVersion());
        editor.putBoolean(FIRST_TIME_DIALOG, false);
        editor.putLong(LAST_FREQUENCY_SHOW, new Date().getTime());

        editor.apply();

        if (this.dialogBuilder != null) {
            this.showDialog(this.dialogBuilder);
            return;
        }

        this.showDefaultDialog();
    }

    private void showDefaultDialog() {
        // Fills in the built-in English texts only when whitCustomMessage was never called.
        if (!this.customMessage) {
            this.title = "Rate " + getApplicationName(context.getApplicationContext());
            this.message = "If you enjoy using " + getApplicationName(context.getApplicationContext()) + ", please take a moment to rate it. Thanks for your support!";
            this.rate = "Rate!";
            this.later = "Later";
            this.dismiss = "No thanks";
        }

        // Neutral is "later" and negative is "dismiss"; onClick relies on this mapping of button
        // constants.
        new AlertDialog.Builder(context).setTitle(this.title)
                .setMessage(this.message)
                .setPositiveButton(this.rate, this)
                .setNegativeButton(this.dismiss, this)
                .setNeutralButton(this.later, this).setOnCancelListener(this).create().show();
    }

    public EMMARate setRateFrequency(int rateFrequency) {
        this.rateFrequency = rateFrequency;
        return this;
    }

    /**
     * Shows the dialog first, because the builder's buttons can only be fetched from the created
     * dialog. It then reads each label and sets the button again with the same text and this
     * object as listener. A builder without one of the three buttons makes getButton return null
     * here.
     */
    private void showDialog(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        dialog.show();
        String rate = (String) dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText();
        String later = (String) dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText();
        String dismiss = (String) dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText();

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, rate, this);
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, later, this);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, dismiss, this);

        dialog.setOnCancelListener(this);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialogInterface);
        }
    }

    public EMMARate setOnClickListener(DialogInterface.OnClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        SharedPreferences.Editor editor = preferences.edit();
        switch (i) {
            // With a request code set, the caller's click listener is skipped; the outcome goes to
            // the activity's result callback.
            case DialogInterface.BUTTON_POSITIVE:
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + applicationId));

                    EMMALog.d("market://details?id=" + getApplicationName(context.getApplicationContext()));

                    if (this.REQUEST_CODE != null) {
                        context.startActivityForResult(intent, this.REQUEST_CODE);
                    } else {
                        context.startActivity(intent);
                        if (this.clickListener != null) {
                            this.clickListener.onClick(dialogInterface, i);
                        }
                    }
                } catch (ActivityNotFoundException exception) {
                    EMMALog.d("No Play Store installed");
                }
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                // The next checkIfAlertWillBeShown consumes this flag and shows the prompt once
                // more.
                editor.putBoolean(REMIND_ME_LATER, true);
                if (this.clickListener != null) {
                    this.clickListener.onClick(dialogInterface, i);
                }
                break;

            // Nothing is stored, so the prompt can return only through the frequency or version
            // rules.
            case DialogInterface.BUTTON_NEGATIVE:
                if (this.clickListener != null) {
                    this.clickListener.onClick(dialogInterface, i);
                }
                break;
        }
        // Applied for every button; it is empty except for the remind-later case.
        editor.apply();
        dialogInterface.dismiss();
    }

    private String getApplicationName(Context context) {
        final PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException ignored) {
        }
        // Falls back to "(unknown)" when the package lookup fails.
        return (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
    }

    private boolean inTime() {
        Long lastShow = preferences.getLong(LAST_FREQUENCY_SHOW, 0);
        // Example: rateFrequency 24 and last show at T means true once now ≥ T + 86,400,000 ms.
        // With no stored show time the base is 0, so the result is true at once.
        return (lastShow + this.hoursToMiliSeconds(this.rateFrequency)) <= (new Date().getTime());
    }

    public EMMARate setApplicationId(String applicationId) {
        this.applicationId = applicationId;
        return this;
    }

    private long hoursToMiliSeconds(int hours) {
        // The cast to long comes before multiplying. 600 hours gives 2,160,000,000 ms, which would
        // overflow int (max 2,147,483,647).
        return (long) hours * 60 * 60 * 1000;
    }


    /**
     * Called by init() when no rule allows the prompt.
     */
    public interface NotShowCallback {
        void then();
    }
}
