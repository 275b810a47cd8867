/*
 * Builds and shows the app's modal prompts: each showPrompt method inflates one of the prompt
 * layouts, sets typefaces loaded from font assets, and hands the view to generatePopUp, which
 * shows a non-cancelable full-screen AlertDialog over a colored backdrop. The method then fills
 * texts from string resources or arguments and attaches click listeners that capture the returned
 * dialog. Listeners close it with cancel() and may start another activity, call a Parse cloud
 * function in the background, log an analytics event or delegate to helpers such as ParseSession,
 * Utils and PDFTools. No state is kept between calls. Several listeners require the Context to be
 * an Activity, and the span styling depends on fixed character offsets inside localized strings.
 */
package es.jalberen.jobinpro.resources;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.certification.CertificationMainActivity;
import es.jalberen.jobinpro.certification.enterprise.CertificationEnterpriseActivity;
import es.jalberen.jobinpro.certification.selfEmployed.CertificationSelfEmployedActivity;
import es.jalberen.jobinpro.configuration.wallet.WalletActivity;
import es.jalberen.jobinpro.job.details.JobEnrolledActivity;
import es.jalberen.jobinpro.profile.complete.CompleteMainActivity;
import es.jalberen.jobinpro.recharge.RechargeActivity;
import es.jalberen.jobinpro.resources.parse.ParseSession;
import es.jalberen.jobinpro.resources.tracking.Emma;
import es.jalberen.jobinpro.resources.tracking.Mixpanel;
import es.jalberen.jobinpro.resources.views.CustomTypefaceLema;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * The class has only static methods and no fields, so each call builds an independent dialog.
 * Nothing is cached between prompts, not even the typefaces, which are created again from the
 * asset files on every call.
 */
public class PopUp
{
    /**
     * Builds, shows and returns a dialog whose whole content is the given view, stretched to fill
     * the screen over a solid backdrop of the given color. Callers keep the returned dialog so
     * their own listeners can close it. They may keep editing the passed view afterwards, because
     * the dialog displays that same view object.
     */
    public static AlertDialog generatePopUp(Context context, View view, int color, boolean bSetAlpha)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(view);
        // With cancel disabled, the back key and taps outside do not dismiss the prompt. Every
        // caller must therefore give the user a button whose listener calls cancel(), or the
        // dialog cannot be closed.
        dialogBuilder.setCancelable(false);

        AlertDialog dialog = dialogBuilder.create();
        // show() runs before the window is styled, so the background and size below are applied to
        // the window of the dialog that is already visible.
        dialog.show();
        Drawable backgroundDrawable = new ColorDrawable(color);
        // An alpha of 230 out of 255 leaves the backdrop about 90% opaque, so the screen beneath
        // shows faintly. Passing false keeps the color's own alpha.
        if (bSetAlpha) backgroundDrawable.setAlpha(230);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(backgroundDrawable);
        // Copying the current attributes first keeps every window setting except width and height.
        // Those two are then overridden so the dialog covers the full screen instead of wrapping
        // its content.
        lp.copyFrom(window != null ? window.getAttributes() : null);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        if (window != null) window.setAttributes(lp);

        return dialog;
    }

    //-------------------------------------- CALLS --------------------------------------------------

    // Muestra alerta con informacion de llamar a soporte
    public static void showPromptCall(Context context, String varMessage1, String varMessage2, String varMessage3)
    {
        // Fills the generic action layout with up to three messages and a tappable call row.
        // varMessage1 is the bold title, varMessage2 the body, and varMessage3 is optional.
        View vw_dialog_a = LayoutInflater.from(context).inflate(R.layout.prompt_action_a, null);
        TextView tv_action1 = vw_dialog_a.findViewById(R.id.tvAction1);
        TextView tv_action2 = vw_dialog_a.findViewById(R.id.tvAction2);
        TextView tv_action3 = vw_dialog_a.findViewById(R.id.tvAction3);
        LinearLayout section_call = vw_dialog_a.findViewById(R.id.sectionCall);
        TextView tv_call_1 = vw_dialog_a.findViewById(R.id.tvCall1);
        TextView tv_call_2 = vw_dialog_a.findViewById(R.id.tvCall2);
        Button bt_action = vw_dialog_a.findViewById(R.id.btAction);
        // The title gets the bold font. The body lines and call texts share one regular Typeface
        // instance, while the button loads the regular file again as a separate object.
        tv_action1.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Bold.otf"));
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf");
        tv_action2.setTypeface(tf);
        tv_action3.setTypeface(tf);
        tv_call_1.setTypeface(tf);
        tv_call_2.setTypeface(tf);

        bt_action.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf"));
        // The call row is shown only by prompts that set it visible; showPromptUnderstood uses the
        // same layout and never touches it.
        section_call.setVisibility(View.VISIBLE);
        // The underline covers the whole callUs string, from index 0 to its length, so the link
        // styling fits any translation length.
        SpannableString content = new SpannableString(context.getString(R.string.callUs));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        tv_call_2.setText(content);
        tv_action1.setText(varMessage1);
        tv_action2.setText(varMessage2);
        bt_action.setText(R.string.understood);
        // When varMessage3 is null, the third line keeps whatever visibility and text the layout
        // defines. Only a non-null message makes it visible.
        if (varMessage3 != null)
        {
            tv_action3.setVisibility(View.VISIBLE);
            tv_action3.setText(varMessage3);
        }

        // Passing true gives this prompt the translucent backdrop. The certification, review,
        // payout and subscription-location prompts pass false instead.
        AlertDialog alertDialog = PopUp.generatePopUp(context,
                vw_dialog_a,
                context.getResources().getColor(R.color.extraBlack),
                true);

        // Tapping the call row closes the prompt first, then opens the dialer with the phoneUtil
        // number behind a tel: prefix. ACTION_DIAL only pre-fills the number and leaves placing
        // the call to the user, so no call permission is needed.
        section_call.setOnClickListener(v ->
        {
            alertDialog.cancel();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + context.getString(R.string.phoneUtil)));
            context.startActivity(intent);
        });
        // The button only closes the dialog; nothing is reported back to the caller.
        bt_action.setOnClickListener(v -> alertDialog.cancel());
    }

    //------------------------------------ NOTIFICACIONES -------------------------------------------

    public static void showPromptEnableNotifications(Context context)
    {
        // Asks the user to turn on notifications. Accepting closes the dialog and hands off to
        // Utils.goActivateNotifications; declining records an analytics event and then closes.
        View vw_dialog_s = LayoutInflater.from(context).inflate(R.layout.prompt_notifications_enable, null);
        TextView tv_action1 = vw_dialog_s.findViewById(R.id.tvAction1);
        TextView tv_action2 = vw_dialog_s.findViewById(R.id.tvAction2);
        Button bt_action = vw_dialog_s.findViewById(R.id.btAction);
        Button bt_cancel = vw_dialog_s.findViewById(R.id.btCancel);

        tv_action1.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Bold.otf"));
        tv_action2.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf"));
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf");
        bt_action.setTypeface(tf);
        bt_cancel.setTypeface(tf);

        AlertDialog alertDialog = PopUp.generatePopUp(context,
                vw_dialog_s,
                context.getResources().getColor(R.color.extraBlack),
                true);

        bt_action.setOnClickListener(v ->
        {
            alertDialog.cancel();
            Utils.goActivateNotifications(context);
        });
        bt_cancel.setOnClickListener(v ->
        {
            // The event is logged only on the decline path; accepting records nothing here.
            Mixpanel.trackMixpanel(context, "No activar notificaciones push");
            alertDialog.cancel();
        });
    }

    //-------------------------------- DIALOGS FUNCIONALITY -----------------------------------------

    public static void showPromptUnderstood(Context context, String varMessage1, String varMessage2)
    {
        // Shows two caller-supplied messages with a single acknowledge button. The texts are set
        // after the dialog is visible, which works because the dialog shows the same view instance
        // being filled.
        View vw_dialog_a = LayoutInflater.from(context).inflate(R.layout.prompt_action_a, null);
        TextView tv_action1 = vw_dialog_a.findViewById(R.id.tvAction1);
        TextView tv_action2 = vw_dialog_a.findViewById(R.id.tvAction2);
        Button bt_action = vw_dialog_a.findViewById(R.id.btAction);
        tv_action1.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Bold.otf"));
        tv_action2.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf"));
        bt_action.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf"));

        AlertDialog alertDialog = PopUp.generatePopUp(context,
                vw_dialog_a,
                context.getResources().getColor(R.color.extraBlack),
                true);

        tv_action1.setText(varMessage1);
        tv_action2.setText(varMessage2);
        bt_action.setText(R.string.understood);

        bt_action.setOnClickListener(v -> alertDialog.cancel());
    }

    //------------------------------ DELETE - CLOSE SESSION ---------------------------------------

    public static void showPromptDeleteUser(Context context)
    {
        // Confirmation for deleting the account, using the two-button layout. All three text lines
        // and the confirm label come from fixed string resources.
        View vw_dialog_d = LayoutInflater.from(context).inflate(R.layout.prompt_action_d, null);
        TextView tv_action1 = vw_dialog_d.findViewById(R.id.tvAction1);
        TextView tv_action2 = vw_dialog_d.findViewById(R.id.tvAction2);
        TextView tv_action3 = vw_dialog_d.findViewById(R.id.tvAction3);
        Button bt_action = vw_dialog_d.findViewById(R.id.btAction);
        Button bt_cancel = vw_dialog_d.findViewById(R.id.btCancel);
        tv_action1.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Bold.otf"));
        tv_action2.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf"));
        Typeface tf =  Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf");
        tv_action3.setTypeface(tf);
        bt_action.setTypeface(tf);
        bt_cancel.setTypeface(tf);

        AlertDialog alertDialog = PopUp.generatePopUp(context,
                vw_dialog_d,
                context.getResources().getColor(R.color.extraBlack),
                true);

        tv_action1.setText(R.string.deleteUser1);
        tv_action2.setText(R.string.deleteUser2);
        tv_action3.setText(R.string.deleteUser3);
        bt_action.setText(R.string.delete);

        // The deletion is started through ParseSession.deleteUser before the dialog closes. The
        // prompt does not wait for it or react to its outcome.
        bt_action.setOnClickListener(view ->
        {
            ParseSession.deleteUser(context);
            alertDialog.cancel();
        });
        bt_cancel.setOnClickListener(v -> alertDialog.cancel());
    }

    public static void showPromptCloseSession(Context context)
    {
        // Same two-button layout as the delete prompt, but the title is removed and only one body
        // line and the confirm label are replaced.
        View vw_dialog_d = LayoutInflater.from(context).inflate(R.layout.prompt_action_d, null);
        TextView tv_action2 = vw_dialog_d.findViewById(R.id.tvAction2);
        Button bt_action = vw_dialog_d.findViewById(R.id.btAction);
        Button bt_cancel = vw_dialog_d.findViewById(R.id.btCancel);
        tv_action2.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf"));
        Typeface tf =  Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf");
        bt_action.setTypeface(tf);
        bt_cancel.setTypeface(tf);

        AlertDialog alertDialog = PopUp.generatePopUp(context,
                vw_dialog_d,
                context.getResources().getColor(R.color.extraBlack),
                true);

        // GONE rather than INVISIBLE, so the title takes no space and the body moves up.
        vw_dialog_d.findViewById(R.id.tvAction1).setVisibility(View.GONE);
        tv_action2.setText(R.string.closeSession1);
        bt_action.setText(R.string.closeSession);

        // The session is closed through ParseSession first, and the dialog is dismissed
        // afterwards.
        bt_action.setOnClickListener(view ->
        {
            ParseSession.closeSession(context);
            alertDialog.cancel();
        });
        bt_cancel.setOnClickListener(v -> alertDialog.cancel());
    }

    //---------------------------------- SUBSCRIPTIONS --------------------------------------------

    public static void showPromptExpiredSubscription(String varId, Context context)
    {
        // Shown when a subscription has expired. varId identifies the subscription plan and is
        // used only when the user chooses to recharge.
        View vw_dialog_c = LayoutInflater.from(context).inflate(R.layout.prompt_action_c, null);
        TextView tv_action1 = vw_dialog_c.findViewById(R.id.tvAction1);
        TextView tv_action2 = vw_dialog_c.findViewById(R.id.tvAction2);
        Button bt_action = vw_dialog_c.findViewById(R.id.btAction);
        Button bt_cancel = vw_dialog_c.findViewById(R.id.btCancel);
        tv_action1.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Bold.otf"));
        tv_action2.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf"));
        Typeface tf =  Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf");
        bt_action.setTypeface(tf);
        bt_cancel.setTypeface(tf);

        AlertDialog alertDialog = PopUp.generatePopUp(context,
                vw_dialog_c,
                context.getResources().getColor(R.color.extraBlack),
                true);

        // Both analytics events fire each time the prompt is displayed, not when a button is
        // pressed, so they count impressions.
        Mixpanel.trackMixpanel(context,"Suscripcion caducada");
        Emma.trackEmma("suscripcion_caducada");

        tv_action1.setText(R.string.subscriptionExpired1);
        bt_action.setText(R.string.subscriptionExpired3);
        bt_cancel.setText(R.string.understood);

        // The body is styled by the fixed character offsets 70 to 90 of the subscriptionExpired2
        // text. Every translation must be at least 90 characters long or setSpan throws
        // IndexOutOfBoundsException, and the words to highlight must sit at those positions in
        // every language.
        SpannableStringBuilder sb = new SpannableStringBuilder(context.getString(R.string.subscriptionExpired2));
        // The custom span applies the regular typeface tf over that range.
        CustomTypefaceLema typefaceSpan = new CustomTypefaceLema("", tf);
        sb.setSpan(typefaceSpan, 70, 90, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The color span covers the same 70 to 90 range in blueDark. The inclusive and exclusive
        // flags only matter if text were inserted at a span edge, which never happens with this
        // fixed text.
        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blueDark)), 70, 90, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tv_action2.setText(sb);

        // On recharge, the dialog closes and the cloud function is called in the background with
        // the plan id under subscriptionPlanId. No callback is passed, so its result or failure is
        // ignored, and the recharge screen opens at once.
        bt_action.setOnClickListener(v ->
        {
            alertDialog.cancel();
            final HashMap<String, Object> params = new HashMap<>();
            params.put("subscriptionPlanId", varId);
            ParseCloud.callFunctionInBackground("sendSlackSubscriptionExpired", params);
            // The context must be an Activity, or the cast throws ClassCastException. Request code
            // 300 returns the recharge result to that Activity's onActivityResult;
            // showPromptNoSaldo uses the same code.
            Intent intent = new Intent(context, RechargeActivity.class);
            ((Activity) context).startActivityForResult(intent, 300);
        });
        bt_cancel.setOnClickListener(v -> alertDialog.cancel());
    }

    //------------------------------------ CERTIFICATIONS -------------------------------------------

    public static void showPromptCertificationDone(Context context, int certificationMode)
    {
        // Celebrates a completed certification level. certificationMode 2 shows the silver medal
        // and texts; 3 shows the gold medal on a gold panel with white text. The backdrop keeps
        // the color's own alpha.
        View vw_dialog_a = LayoutInflater.from(context).inflate(R.layout.prompt_action_a, null);
        ImageView imAction = vw_dialog_a.findViewById(R.id.imAction);
        TextView tv_action1 = vw_dialog_a.findViewById(R.id.tvAction1);
        TextView tv_action2 = vw_dialog_a.findViewById(R.id.tvAction2);
        Button bt_action = vw_dialog_a.findViewById(R.id.btAction);
        tv_action1.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Bold.otf"));
        tv_action2.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf"));
        bt_action.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf"));

        AlertDialog alertDialog = PopUp.generatePopUp(context,
                vw_dialog_a,
                context.getResources().getColor(R.color.extraBlack),
                false);

        imAction.setVisibility(View.VISIBLE);
        bt_action.setText(R.string.great);
        // Only 2 and 3 are handled. For any other mode the image view is made visible with nothing
        // loaded into it, and the texts keep the layout's defaults.
        switch (certificationMode)
        {
            case 2:
                Picasso.get().load(R.drawable.ilus_medal_silver).into(imAction);
                tv_action1.setText(R.string.promptCertDoneSilver1);
                tv_action2.setText(R.string.promptCertDoneSilver2);
                bt_action.setTextColor(ContextCompat.getColor(context, R.color.blackJobin));
                break;

            case 3:
                Picasso.get().load(R.drawable.ilus_medal_gold).into(imAction);
                tv_action1.setText(R.string.promptCertDoneGold1);
                tv_action2.setText(R.string.promptCertDoneGold2);
                // The gold case replaces the center container's background, so both text lines and
                // the button are switched to white to stay legible on it.
                vw_dialog_a.findViewById(R.id.contCenter).setBackgroundResource(R.drawable.container_rounded_4_gold_midium);
                tv_action1.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                tv_action2.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                bt_action.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                break;
        }

        bt_action.setOnClickListener(v -> alertDialog.cancel());
    }

    //-------------------------------------- WINNER -------------------------------------------------

    public static void showPromptBidWinner(Context context, String varJobId)
    {
        // Congratulates the current user on winning the bid for job varJobId, shows their name and
        // thumbnail, and offers to open that job.
        View vw_dialog_c = LayoutInflater.from(context).inflate(R.layout.prompt_action_c, null);
        TextView textWinner = vw_dialog_c.findViewById(R.id.tvWinner);
        ImageView imWinner = vw_dialog_c.findViewById(R.id.imWinner);
        TextView tv_action1 = vw_dialog_c.findViewById(R.id.tvAction1);
        TextView tv_action2 = vw_dialog_c.findViewById(R.id.tvAction2);
        Button bt_action = vw_dialog_c.findViewById(R.id.btAction);
        Button bt_cancel = vw_dialog_c.findViewById(R.id.btCancel);
        tv_action1.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Bold.otf"));
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf");
        textWinner.setTypeface(tf);
        tv_action2.setTypeface(tf);
        tf = Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf");
        bt_action.setTypeface(tf);
        bt_cancel.setTypeface(tf);

        AlertDialog alertDialog = PopUp.generatePopUp(context,
                vw_dialog_c,
                context.getResources().getColor(R.color.extraBlack),
                true);

        vw_dialog_c.findViewById(R.id.sectionWinner).setVisibility(View.VISIBLE);

        // A logged-in user is required. getCurrentUser returns null when there is none, and the
        // getString call below would then throw NullPointerException.
        ParseUser user = ParseUser.getCurrentUser();
        textWinner.setText(R.string.bidWinner1);
        // The user's Name field is passed as the format argument of bidWinner2.
        tv_action1.setText(context.getString(R.string.bidWinner2, user.getString("Name")));
        tv_action2.setText(R.string.bidWinner3);
        bt_action.setText(R.string.seeJob);
        bt_cancel.setText(R.string.ready);

        // Utils.getUserThumbnail decides whether a picture exists, but the URL is read directly
        // from the Thumbnail file field. Without a picture, the bundled default avatar is loaded
        // instead.
        if (Utils.getUserThumbnail(user) != null)
        {
            Picasso.get()
                    .load(user.getParseFile("Thumbnail").getUrl())
                    .into(imWinner);
        }
        else Picasso.get()
                .load(R.drawable.ic_jober_default)
                .into(imWinner);

        // Opening the job passes its id as JOB_ID and sets FROM_BID_WINNER to true, so the
        // enrolled-job screen receives both values.
        bt_action.setOnClickListener(v ->
        {
            alertDialog.cancel();
            Intent intent = new Intent(context, JobEnrolledActivity.class);
            intent.putExtra("JOB_ID", varJobId);
            intent.putExtra("FROM_BID_WINNER", true);
            context.startActivity(intent);
        });
        bt_cancel.setOnClickListener(v -> alertDialog.cancel());
    }

    //--------------------------------------- REVIEW -----------------------------------------------

    public static void showPromptSetStoreReview(Context context)
    {
        // Invites the user to rate the app. Both buttons close the dialog and call Utils.rateApp,
        // passing true for the rate button and false for the later button, so the helper receives
        // the choice made.
        View vw_dialog_c = LayoutInflater.from(context).inflate(R.layout.prompt_action_c, null);
        TextView tv_action1 = vw_dialog_c.findViewById(R.id.tvAction1);
        TextView tv_action2 = vw_dialog_c.findViewById(R.id.tvAction2);
        Button bt_action = vw_dialog_c.findViewById(R.id.btAction);
        Button bt_cancel = vw_dialog_c.findViewById(R.id.btCancel);
        tv_action1.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Bold.otf"));
        tv_action2.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf"));
        Typeface tf =  Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf");
        bt_action.setTypeface(tf);
        bt_cancel.setTypeface(tf);

        AlertDialog alertDialog = PopUp.generatePopUp(context,
                vw_dialog_c,
                context.getResources().getColor(R.color.extraBlack),
                false);

        tv_action1.setText(R.string.setReview1);
        tv_action2.setText(R.string.setReview2);
        bt_action.setText(R.string.setReview3);
        bt_cancel.setText(R.string.otherMoment);

        bt_action.setOnClickListener(v ->
        {
            alertDialog.cancel();
            Utils.rateApp(context, true);
        });

        bt_cancel.setOnClickListener(v ->
        {
            alertDialog.cancel();
            Utils.rateApp(context, false);
        });
    }

    //---------------------------------------- PROFILE ---------------------------------------------

    public static void showPromptCompleteProfile(Context context, int varPosition)
    {
        // Asks the user to complete their profile. It combines the two-button layout with the
        // third text line, the call row and an alert icon, all turned visible here.
        View vw_dialog_c = LayoutInflater.from(context).inflate(R.layout.prompt_action_c, null);
        TextView tv_action1 = vw_dialog_c.findViewById(R.id.tvAction1);
        TextView tv_action2 = vw_dialog_c.findViewById(R.id.tvAction2);
        TextView tv_action3 = vw_dialog_c.findViewById(R.id.tvAction3);
        LinearLayout section_call = vw_dialog_c.findViewById(R.id.sectionCall);
        TextView tv_call_1 = vw_dialog_c.findViewById(R.id.tvCall1);
        TextView tv_call_2 = vw_dialog_c.findViewById(R.id.tvCall2);
        Button bt_action = vw_dialog_c.findViewById(R.id.btAction);
        Button bt_cancel = vw_dialog_c.findViewById(R.id.btCancel);
        tv_action1.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Bold.otf"));
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf");
        tv_action2.setTypeface(tf);
        tv_call_1.setTypeface(tf);
        tv_call_2.setTypeface(tf);
        tf = Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf");
        tv_action3.setTypeface(tf);
        bt_action.setTypeface(tf);
        bt_cancel.setTypeface(tf);

        tv_action3.setVisibility(View.VISIBLE);
        section_call.setVisibility(View.VISIBLE);
        vw_dialog_c.findViewById(R.id.sectionIcon).setVisibility(View.VISIBLE);
        // The findViewById result is cast to ImageView for Picasso's into(), so imPop must be an
        // ImageView in this layout.
        Picasso.get().load(R.drawable.ic_alert).into((ImageView) vw_dialog_c.findViewById(R.id.imPop));
        SpannableString content = new SpannableString(context.getString(R.string.callUs));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        tv_call_2.setText(content);

        // Unlike most prompts, the texts are filled before generatePopUp. The order does not
        // matter, because the dialog displays this same view.
        tv_action1.setText(R.string.popCompleteProfile1);
        tv_action2.setText(R.string.popCompleteProfile2);
        tv_action3.setText(R.string.popCompleteProfile3);
        bt_action.setText(R.string.popCompleteProfile4);
        bt_cancel.setText(R.string.otherMoment);

        AlertDialog alertDialog = PopUp.generatePopUp(context,
                vw_dialog_c,
                context.getResources().getColor(R.color.extraBlack),
                true);

        // Same dialer hand-off as in showPromptCall: close first, then ACTION_DIAL with the
        // phoneUtil number.
        section_call.setOnClickListener(v ->
        {
            alertDialog.cancel();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + context.getString(R.string.phoneUtil)));
            context.startActivity(intent);
        });

        // varPosition is passed through unchanged as ADAPTER_POSITION. The cast requires an
        // Activity context, and request code 500 identifies this flow in its onActivityResult.
        bt_action.setOnClickListener(v ->
        {
            alertDialog.cancel();
            Intent intent = new Intent(context, CompleteMainActivity.class);
            intent.putExtra("ADAPTER_POSITION", varPosition);
            ((Activity) context).startActivityForResult(intent, 500);
        });

        bt_cancel.setOnClickListener(v -> alertDialog.cancel());
    }

    //------------------------------------ PAYOUT TRANSFER -----------------------------------------

    public static void showPromptSaldo(Context context, ParseObject varPayment)
    {
        // Announces money received for a payment. varPayment supplies the amount from Price, the
        // job title through its Job pointer and the person's name through its User pointer.
        View vw_dialog = LayoutInflater.from(context).inflate(R.layout.prompt_saldo_received, null);
        TextView textReceived = vw_dialog.findViewById(R.id.tvReceived);
        TextView tvSaldo = vw_dialog.findViewById(R.id.tvSaldo);
        TextView tvTitle = vw_dialog.findViewById(R.id.tvTitle);
        TextView tvUser = vw_dialog.findViewById(R.id.tvUser);
        Button bt_action = vw_dialog.findViewById(R.id.btAction);
        Button bt_cancel = vw_dialog.findViewById(R.id.btCancel);
        textReceived.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Bold.otf"));
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf");
        tvSaldo.setTypeface(tf);
        tvTitle.setTypeface(tf);
        tvUser.setTypeface(tf);
        tf = Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf");
        bt_action.setTypeface(tf);
        bt_cancel.setTypeface(tf);

        AlertDialog alertDialog = PopUp.generatePopUp(context,
                vw_dialog,
                context.getResources().getColor(R.color.extraBlack),
                false);

        // String.valueOf turns the Price double into text before it goes into the qtEuro format,
        // so 12.5 shows as "12.5" and 10 as "10.0".
        tvSaldo.setText(context.getString(R.string.qtEuro, String.valueOf(varPayment.getDouble("Price"))));
        // Both pointers must already hold data, for example by including Job and User in the query
        // that loaded the payment. Parse throws IllegalStateException when a field is read from an
        // unfetched object, and a missing pointer yields null and a NullPointerException.
        tvTitle.setText(varPayment.getParseObject("Job").getString("Title"));
        tvUser.setText(varPayment.getParseUser("User").getString("Name"));

        // The wallet screen is started first; the dialog is cancelled afterwards.
        bt_action.setOnClickListener(v ->
        {
            context.startActivity(new Intent(context, WalletActivity.class));
            alertDialog.cancel();
        });
        bt_cancel.setOnClickListener(v -> alertDialog.cancel());
    }

    //----------------------------------- JOB CLOSED -----------------------------------------------

    public static void showPromptJobClosed(Context context)
    {
        // Plain notice that a job has been closed, with one acknowledge button and the translucent
        // backdrop.
        View vw_dialog_a = LayoutInflater.from(context).inflate(R.layout.prompt_action_a, null);
        TextView tv_action1 = vw_dialog_a.findViewById(R.id.tvAction1);
        TextView tv_action2 = vw_dialog_a.findViewById(R.id.tvAction2);
        Button bt_action = vw_dialog_a.findViewById(R.id.btAction);
        tv_action1.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Bold.otf"));
        bt_action.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf"));
        tv_action2.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf"));

        AlertDialog alertDialog = PopUp.generatePopUp(context,
                vw_dialog_a,
                context.getResources().getColor(R.color.extraBlack),
                true);

        tv_action1.setText(R.string.jobClosed1);
        tv_action2.setText(R.string.jobClosed2);
        bt_action.setText(R.string.understood);

        bt_action.setOnClickListener(v -> alertDialog.cancel());
    }

    //--------------------------------------- PAYMENT ----------------------------------------------

    public static void showPromptNoSaldo(Context context, String varJobId, int varPrice)
    {
        // Tells the user the balance is too low to pay varPrice for job varJobId and offers a
        // recharge.
        View vw_dialog_s = LayoutInflater.from(context).inflate(R.layout.prompt_pack_insufficient, null);
        TextView tv_action1 = vw_dialog_s.findViewById(R.id.tvAction1);
        TextView tv_action2 = vw_dialog_s.findViewById(R.id.tvAction2);
        TextView tvPrice1 = vw_dialog_s.findViewById(R.id.tvPrice1);
        TextView tvPrice2 = vw_dialog_s.findViewById(R.id.tvPrice2);
        TextView tvSaldo1 = vw_dialog_s.findViewById(R.id.tvSaldo1);
        TextView tvSaldo2 = vw_dialog_s.findViewById(R.id.tvSaldo2);
        Button bt_action = vw_dialog_s.findViewById(R.id.btAction);
        Button bt_cancel = vw_dialog_s.findViewById(R.id.btCancel);
        tv_action1.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Bold.otf"));
        tv_action2.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf"));
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf");
        tvPrice1.setTypeface(tf);
        tvPrice2.setTypeface(tf);
        tvSaldo1.setTypeface(tf);
        tvSaldo2.setTypeface(tf);
        bt_action.setTypeface(tf);
        bt_cancel.setTypeface(tf);

        AlertDialog alertDialog = PopUp.generatePopUp(context,
                vw_dialog_s,
                context.getResources().getColor(R.color.extraBlack),
                true);

        // varPrice is an int, so 15 is shown as "15" in the qtEuro format, with no decimals.
        tvPrice2.setText(context.getString(R.string.qtEuro, String.valueOf(varPrice)));
        ParseUser user = ParseUser.getCurrentUser();
        // The balance shown is the current user's nJobs integer, read from the locally held user
        // object and formatted the same way. Nothing here refreshes it from the server.
        tvSaldo2.setText(context.getString(R.string.qtEuro, String.valueOf(user.getInt("nJobs"))));

        // The job id goes to the recharge screen as JOB_ID, and the cast requires an Activity
        // context. Request code 300 is shared with showPromptExpiredSubscription, which opens the
        // same screen without JOB_ID.
        bt_action.setOnClickListener(v ->
        {
            alertDialog.cancel();
            Intent intent = new Intent(context, RechargeActivity.class);
            intent.putExtra("JOB_ID", varJobId);
            ((Activity) context).startActivityForResult(intent, 300);
        });
        bt_cancel.setOnClickListener(v -> alertDialog.cancel());
    }

    //--------------------------------- CERTIFICATION ----------------------------------------------

    public static void showPromptCertification(Context context, int varMode, int varCertification)
    {
        // Offers the next certification step. varMode picks the step: 1 starts silver
        // certification, 2 requests gold. varCertification picks the text variant and the badge: 2
        // marks silver, 3 marks gold. For example, varMode 1 with varCertification 3 shows
        // popCertificationSilver2 with bold ranges 35 to 69 and 89 to 95, under a gold badge.
        View vw_dialog_c = LayoutInflater.from(context).inflate(R.layout.prompt_certification, null);
        TextView tvType1 = vw_dialog_c.findViewById(R.id.tvType1);
        LinearLayout contType = vw_dialog_c.findViewById(R.id.contType);
        TextView tvType2 = vw_dialog_c.findViewById(R.id.tvType2);
        TextView tvLevel1 = vw_dialog_c.findViewById(R.id.tvLevel1);
        TextView tvLevel2 = vw_dialog_c.findViewById(R.id.tvLevel2);
        TextView tvLevel3 = vw_dialog_c.findViewById(R.id.tvLevel3);
        TextView tvCertification1 = vw_dialog_c.findViewById(R.id.tvCertification1);
        TextView tvCertification2 = vw_dialog_c.findViewById(R.id.tvCertification2);
        Button bt_action = vw_dialog_c.findViewById(R.id.btAction);
        Button bt_cancel = vw_dialog_c.findViewById(R.id.btCancel);
        tvCertification2.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf"));
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf");
        bt_action.setTypeface(tf);
        bt_cancel.setTypeface(tf);
        Typeface tfBold = Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Bold.otf");
        tvLevel1.setTypeface(tfBold);
        tvLevel2.setTypeface(tfBold);
        tvLevel3.setTypeface(tfBold);
        tvType1.setTypeface(tfBold);
        tvType2.setTypeface(tfBold);
        tvCertification1.setTypeface(tfBold);

        AlertDialog alertDialog = PopUp.generatePopUp(context,
                vw_dialog_c,
                context.getResources().getColor(R.color.extraBlack),
                false);

        // A varMode other than 1 or 2 leaves the top icons, the body text and the button label as
        // the layout defines them. The click handler below still takes the silver path, because it
        // checks only for varMode 2.
        switch (varMode)
        {
            case 1:
                ImageView imTop1 = vw_dialog_c.findViewById(R.id.imTop1);
                imTop1.setVisibility(View.VISIBLE);
                Picasso.get().load(R.drawable.ic_you).into(imTop1);
                bt_action.setText(R.string.popCertificationSilver3);
                // varCertification 2 selects popCertificationSilver1; every other value, including
                // 3, falls through to popCertificationSilver2.
                if (varCertification == 2)
                {
                    SpannableStringBuilder sb1 = new SpannableStringBuilder(context.getResources()
                            .getString(R.string.popCertificationSilver1));
                    CustomTypefaceLema typefaceSpan1 = new CustomTypefaceLema("", tfBold);    // Negrita específica
                    // The bold ranges 49 to 71 and 91 to 97 are fixed offsets into
                    // popCertificationSilver1. Each translation must be at least 97 characters
                    // long and keep the emphasized words at those positions, or setSpan throws
                    // IndexOutOfBoundsException.
                    sb1.setSpan(typefaceSpan1, 49, 71, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    // A new span object is created for the second range because setting an already
                    // attached span moves it. Reusing the first object would shift the bold from
                    // the first range to the second.
                    typefaceSpan1 = new CustomTypefaceLema("", tfBold);    // Negrita específica
                    sb1.setSpan(typefaceSpan1, 91, 97, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    tvCertification2.setText(sb1);
                }
                else
                {
                    SpannableStringBuilder sb2 = new SpannableStringBuilder(context.getResources()
                            .getString(R.string.popCertificationSilver2));
                    CustomTypefaceLema typefaceSpan2 = new CustomTypefaceLema("", tfBold);    // Negrita específica
                    // Same rule for popCertificationSilver2: it needs at least 95 characters, with
                    // bold at 35 to 69 and 89 to 95.
                    sb2.setSpan(typefaceSpan2, 35, 69, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    typefaceSpan2 = new CustomTypefaceLema("", tfBold);    // Negrita específica
                    sb2.setSpan(typefaceSpan2, 89, 95, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    tvCertification2.setText(sb2);
                }
                break;

            case 2:
                ImageView imTop2 = vw_dialog_c.findViewById(R.id.imTop2);
                imTop2.setVisibility(View.VISIBLE);
                Picasso.get().load(R.drawable.ic_you).into(imTop2);
                // On the gold step, the first connector line is drawn silver and the button takes
                // the gold background.
                vw_dialog_c.findViewById(R.id.line1).setBackgroundResource(R.drawable.line_silver);
                bt_action.setText(R.string.popCertificationGold2);
                bt_action.setBackgroundResource(R.drawable.container_rounded_4_gold_midium);
                SpannableStringBuilder sb4 = new SpannableStringBuilder(context.getResources()
                        .getString(R.string.popCertificationGold1));
                CustomTypefaceLema typefaceSpan4 = new CustomTypefaceLema("", tfBold);    // Negrita específica
                // popCertificationGold1 needs at least 84 characters for the bold ranges 49 to 58
                // and 78 to 84.
                sb4.setSpan(typefaceSpan4, 49, 58, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                typefaceSpan4 = new CustomTypefaceLema("", tfBold);    // Negrita específica
                sb4.setSpan(typefaceSpan4, 78, 84, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                tvCertification2.setText(sb4);
                break;
        }

        // This second switch only colors the type badge and sets its label. Values other than 2 or
        // 3 leave the badge as the layout defines it.
        switch (varCertification)
        {
            case 2:
                tvType1.setTextColor(ContextCompat.getColor(context, R.color.silver));
                tvType2.setTextColor(ContextCompat.getColor(context, R.color.silver));
                contType.setBackgroundResource(R.drawable.container_rounded_4_transparent_stroke_silver);
                tvType2.setText(R.string.silver);
                break;

            case 3:
                tvType1.setTextColor(ContextCompat.getColor(context, R.color.goldMidium));
                tvType2.setTextColor(ContextCompat.getColor(context, R.color.goldMidium));
                contType.setBackgroundResource(R.drawable.container_rounded_4_transparent_stroke_gold_midium);
                tvType2.setText(R.string.gold);
                break;
        }

        bt_action.setOnClickListener(v ->
        {
            // The gold path closes this dialog and opens the follow-up prompt only from the cloud
            // callback, and only when the email request succeeds. On failure this dialog stays open.
            if (varMode == 2)
            {
                // Sends an empty parameter map. Only the callback's error argument is inspected;
                // the returned object is ignored.
                ParseCloud.callFunctionInBackground("sendEmailCertification",
                        new HashMap<>(),
                        (Object object, ParseException e) ->
                        {
                            if (e != null) return;
                            alertDialog.cancel();
                            Mixpanel.trackMixpanel(context,  "Iniciar verificacion Gold");
                            showPromptCertificationGold(context);
                        });
            }

            else
            {
                // On the silver path, the event is logged, the certification flow starts, and the
                // dialog closes without waiting on anything.
                Mixpanel.trackMixpanel(context,  "Iniciar verificacion Silver");
                context.startActivity(new Intent(context, CertificationMainActivity.class));
                alertDialog.cancel();
            }
        });
        // Closing here does not stop a gold request that was already sent. If it succeeds later,
        // its callback still opens the follow-up prompt.
        bt_cancel.setOnClickListener(v -> alertDialog.cancel());
    }

    /**
     * Private follow-up, reached only from the gold branch of showPromptCertification after
     * sendEmailCertification succeeds. It confirms the request with a single OK button.
     */
    private static void showPromptCertificationGold(Context context)
    {
        View vw_dialog_a = LayoutInflater.from(context).inflate(R.layout.prompt_action_a, null);
        TextView tv_action1 = vw_dialog_a.findViewById(R.id.tvAction1);
        TextView tv_action2 = vw_dialog_a.findViewById(R.id.tvAction2);
        Button bt_action = vw_dialog_a.findViewById(R.id.btAction);
        tv_action1.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Bold.otf"));
        tv_action2.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf"));
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf");
        bt_action.setTypeface(tf);

        AlertDialog alertDialog = PopUp.generatePopUp(context,
                vw_dialog_a,
                context.getResources().getColor(R.color.extraBlack),
                false);

        tv_action1.setText(R.string.popCertificationGoldDone1);
        bt_action.setText(R.string.ok);

        SpannableStringBuilder sb = new SpannableStringBuilder(context.getString(R.string.popCertificationGoldDone2));
        CustomTypefaceLema typefaceSpan = new CustomTypefaceLema("", tf);
        // The span over characters 29 to 48 applies the regular typeface tf, not the bold one.
        // popCertificationGoldDone2 therefore needs at least 48 characters in every translation.
        sb.setSpan(typefaceSpan, 29, 48, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tv_action2.setText(sb);

        bt_action.setOnClickListener(v -> alertDialog.cancel());
    }

    //----------------------------------- SUBSCRIPTIONS --------------------------------------------

    public static void showPromptLimitSubscriptions(Context context, Date varDate)
    {
        // Tells the user the subscription limit was reached and counts down in tvCounter2 the time
        // left until one hour after varDate.
        View vw_dialog_a = LayoutInflater.from(context).inflate(R.layout.prompt_action_a, null);
        TextView tv_action1 = vw_dialog_a.findViewById(R.id.tvAction1);
        TextView tvCounter1 = vw_dialog_a.findViewById(R.id.tvCounter1);
        TextView tvCounter2 = vw_dialog_a.findViewById(R.id.tvCounter2);
        TextView tv_action2 = vw_dialog_a.findViewById(R.id.tvAction2);
        Button bt_action = vw_dialog_a.findViewById(R.id.btAction);
        tv_action1.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Bold.otf"));
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf");
        tv_action2.setTypeface(tf);
        tvCounter1.setTypeface(tf);
        tvCounter2.setTypeface(tf);
        bt_action.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf"));
        // The counter section is revealed only by this prompt among those in this class.
        vw_dialog_a.findViewById(R.id.sectionCounter).setVisibility(View.VISIBLE);

        tv_action1.setText(R.string.emptySubscription1);
        tvCounter1.setText(R.string.emptySubscription2);
        tv_action2.setText(R.string.emptySubscription3);
        bt_action.setText(R.string.ok);

        AlertDialog alertDialog = PopUp.generatePopUp(context,
                vw_dialog_a,
                context.getResources().getColor(R.color.extraBlack),
                true);

        // The event is logged on display under the same name as in
        // showPromptLimitDaySubscriptions, so both prompts are counted as one event.
        Mixpanel.trackMixpanel(context, "Limite suscripcion alcanzado");

        // Cuenta atras de una hora desde la fecha indicada
        CountDownTimer timer = new CountDownTimer(3600000L - DateUtils.getActualDifferenceInMilliseconds(varDate),
                1000L)
        {
            // The timer runs for one hour, 3,600,000 ms, minus what DateUtils reports for varDate,
            // and ticks every second. If that difference is 1,200,000 ms, the timer runs 2,400,000
            // ms. If it exceeds an hour, the duration is not positive and CountDownTimer calls
            // onFinish at once on start.
            @Override
            public void onTick(long millisUntilFinished)
            {
                // Splits the remaining milliseconds into hours, minutes within the hour and
                // seconds within the minute. For example, 2,399,000 ms gives 0 hours, 39 minutes
                // and 2,399 minus 39 times 60 = 59 seconds, shown as 00:39:59. Locale.FRANCE keeps
                // Western digits for %02d.
                tvCounter2.setText(String.format(Locale.FRANCE,
                        "%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                ));
            }

            @Override
            public void onFinish()
            {
                // onFinish writes the zeroHours text, so the counter ends on a fixed value rather
                // than whatever the last tick showed.
                tvCounter2.setText(R.string.zeroHours);
            }
        };
        // The timer is not tied to the dialog. It runs until onFinish or until the button cancels
        // it, and the button is the only way to close this non-cancelable prompt.
        timer.start();

        bt_action.setOnClickListener(v ->
        {
            // Stopping the timer first keeps further ticks from writing into tvCounter2 after the
            // dialog is gone.
            timer.cancel();
            alertDialog.cancel();
        });
    }

    public static void showPromptLimitDaySubscriptions(Context context)
    {
        // Notice for the daily subscription limit, with a chat illustration and one acknowledge
        // button. Unlike showPromptLimitSubscriptions, it has no counter.
        View vw_dialog_a = LayoutInflater.from(context).inflate(R.layout.prompt_action_a, null);
        ImageView imAction = vw_dialog_a.findViewById(R.id.imAction);
        TextView tv_action1 = vw_dialog_a.findViewById(R.id.tvAction1);
        TextView tv_action2 = vw_dialog_a.findViewById(R.id.tvAction2);
        Button bt_action = vw_dialog_a.findViewById(R.id.btAction);
        tv_action1.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Bold.otf"));
        tv_action2.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf"));
        bt_action.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf"));

        // Logged before the dialog is even created, under the same event name as the hourly
        // prompt.
        Mixpanel.trackMixpanel(context, "Limite suscripcion alcanzado");

        AlertDialog alertDialog = PopUp.generatePopUp(context,
                vw_dialog_a,
                context.getResources().getColor(R.color.extraBlack),
                true);

        imAction.setVisibility(View.VISIBLE);
        Picasso.get().load(R.drawable.ilus_chat).into(imAction);
        tv_action1.setText(R.string.subscriptionLimit1);
        tv_action2.setText(R.string.subscriptionLimit2);
        bt_action.setText(R.string.understood);

        bt_action.setOnClickListener(v -> alertDialog.cancel());
    }

    //------------------------------------ BID CONFIRMATION ----------------------------------------

    public static void showPromptBidDone(Context context)
    {
        // Confirms that a bid was placed, with a blue-tinted tick icon and one acknowledge button.
        View vw_dialog_a = LayoutInflater.from(context).inflate(R.layout.prompt_action_a, null);
        ImageView imIcon = vw_dialog_a.findViewById(R.id.imIcon);
        TextView tv_action1 = vw_dialog_a.findViewById(R.id.tvAction1);
        TextView tv_action2 = vw_dialog_a.findViewById(R.id.tvAction2);
        Button bt_action = vw_dialog_a.findViewById(R.id.btAction);
        tv_action1.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Bold.otf"));
        tv_action2.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf"));
        bt_action.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf"));

        AlertDialog alertDialog = PopUp.generatePopUp(context,
                vw_dialog_a,
                context.getResources().getColor(R.color.extraBlack),
                true);

        imIcon.setVisibility(View.VISIBLE);
        Picasso.get().load(R.drawable.ic_tick_circular).into(imIcon);
        // The tint is set on the ImageView itself, so it applies to whatever drawable Picasso
        // delivers, even if loading finishes after this line.
        imIcon.setColorFilter(ContextCompat.getColor(context, R.color.blueDark));

        tv_action1.setText(R.string.bidDone1);
        tv_action2.setText(R.string.bidDone2);
        bt_action.setText(R.string.understood);

        bt_action.setOnClickListener(v -> alertDialog.cancel());
    }

    //-------------------------------------- LOCATION ----------------------------------------------

    public static void showPromptCancelSubscription(Context context)
    {
        // Shows three lines from the subscriptionLocation strings with one acknowledge button. The
        // backdrop keeps the color's own alpha.
        View vw_dialog_a = LayoutInflater.from(context).inflate(R.layout.prompt_action_a, null);
        TextView tv_action1 = vw_dialog_a.findViewById(R.id.tvAction1);
        TextView tv_action2 = vw_dialog_a.findViewById(R.id.tvAction2);
        TextView tv_action3 = vw_dialog_a.findViewById(R.id.tvAction3);
        Button bt_action = vw_dialog_a.findViewById(R.id.btAction);
        tv_action1.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Bold.otf"));
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf");
        tv_action2.setTypeface(tf);
        tv_action3.setTypeface(tf);
        bt_action.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf"));

        AlertDialog alertDialog = PopUp.generatePopUp(context,
                vw_dialog_a,
                context.getResources().getColor(R.color.extraBlack),
                false);

        // The third line is made visible explicitly, since this prompt needs all three lines.
        tv_action3.setVisibility(View.VISIBLE);
        tv_action1.setText(R.string.subscriptionLocation1);
        tv_action2.setText(R.string.subscriptionLocation2);
        tv_action3.setText(R.string.subscriptionLocation3);
        bt_action.setText(R.string.understood);

        bt_action.setOnClickListener(v -> alertDialog.cancel());
    }

    //------------------------------- CERTIFICATION SILVER OK --------------------------------------

    public static void showPromptCertificationSilver(Context context, String varMode)
    {
        // Confirms a successful silver certification and, on acknowledge, closes the certification
        // screen that opened it.
        View vw_dialog_a = LayoutInflater.from(context).inflate(R.layout.prompt_action_a, null);
        ImageView imIcon = vw_dialog_a.findViewById(R.id.imIcon);
        TextView tv_action1 = vw_dialog_a.findViewById(R.id.tvAction1);
        TextView tv_action2 = vw_dialog_a.findViewById(R.id.tvAction2);
        Button bt_action = vw_dialog_a.findViewById(R.id.btAction);
        tv_action1.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Bold.otf"));
        tv_action2.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf"));
        bt_action.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf"));

        AlertDialog alertDialog = PopUp.generatePopUp(context,
                vw_dialog_a,
                context.getResources().getColor(R.color.extraBlack),
                false);

        imIcon.setVisibility(View.VISIBLE);
        Picasso.get().load(R.drawable.ic_tick_circular).into(imIcon);
        imIcon.setColorFilter(ContextCompat.getColor(context, R.color.blueDark));
        tv_action1.setText(R.string.promptCertSilverOk1);
        tv_action2.setText(R.string.promptCertSilverOk2);
        bt_action.setText(R.string.understood);

        bt_action.setOnClickListener(v ->
        {
            // varMode names the calling screen: "selfemployed" and "enterprise" cast the context
            // to that screen's class and call its finishActivity, and any other value only closes
            // the dialog. A null varMode makes the String switch throw NullPointerException, and a
            // context of another class makes the cast throw ClassCastException.
            switch (varMode)
            {
                case "selfemployed":
                    ((CertificationSelfEmployedActivity) context).finishActivity();
                    break;

                case "enterprise":
                    ((CertificationEnterpriseActivity) context).finishActivity();
                    break;
            }
            // The dialog is cancelled after the screen has been asked to finish.
            alertDialog.cancel();
        });
    }

    //-------------------------------------- EXIT --------------------------------------------------

    public static void showPromptSureExit(Context context)
    {
        // Asks for confirmation before leaving the current screen. The confirm button finishes the
        // Activity, so the context must be one.
        View vw_dialog_d = LayoutInflater.from(context).inflate(R.layout.prompt_action_d, null);
        TextView tv_action1 = vw_dialog_d.findViewById(R.id.tvAction1);
        TextView tv_action2 = vw_dialog_d.findViewById(R.id.tvAction2);
        Button bt_action = vw_dialog_d.findViewById(R.id.btAction);
        Button bt_cancel = vw_dialog_d.findViewById(R.id.btCancel);
        tv_action1.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Bold.otf"));
        tv_action2.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf"));
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf");
        bt_action.setTypeface(tf);
        bt_cancel.setTypeface(tf);

        AlertDialog alertDialog = PopUp.generatePopUp(context,
                vw_dialog_d,
                context.getResources().getColor(R.color.extraBlack),
                true);

        tv_action1.setText(R.string.sureExit1);
        tv_action2.setText(R.string.sureExit2);
        bt_action.setText(R.string.exit);

        // finish() is called before cancel(), so the dialog is closed while its Activity is
        // already finishing.
        bt_action.setOnClickListener(v ->
        {
            ((Activity)context).finish();
            alertDialog.cancel();
        });

        bt_cancel.setOnClickListener(v -> alertDialog.cancel());
    }

    //------------------------------------------- UTILS --------------------------------------------

    public static void showPromptReceipt(Context context, String varUrl)
    {
        // Asks whether to open a receipt and, on confirm, passes varUrl to PDFTools.showPDFUrl.
        // The title line is removed so only the question shows.
        View vw_dialog_d = LayoutInflater.from(context).inflate(R.layout.prompt_action_d, null);
        TextView tv_action2 = vw_dialog_d.findViewById(R.id.tvAction2);
        Button bt_action = vw_dialog_d.findViewById(R.id.btAction);
        Button bt_cancel = vw_dialog_d.findViewById(R.id.btCancel);
        tv_action2.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf"));
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "Hurme/Hurme-Regular.otf");
        bt_action.setTypeface(tf);
        bt_cancel.setTypeface(tf);

        AlertDialog alertDialog = PopUp.generatePopUp(context,
                vw_dialog_d,
                context.getResources().getColor(R.color.extraBlack),
                true);

        // GONE removes the title's space, as in showPromptCloseSession.
        vw_dialog_d.findViewById(R.id.tvAction1).setVisibility(View.GONE);
        tv_action2.setText(R.string.wantReceipt);
        bt_action.setText(R.string.open);

        bt_action.setOnClickListener(v ->
        {
            // The URL is handed over unchanged, before dismissal, and the prompt does not inspect
            // it.
            PDFTools.showPDFUrl(context, varUrl);
            alertDialog.cancel();
        });

        bt_cancel.setOnClickListener(v -> alertDialog.cancel());
    }
}
