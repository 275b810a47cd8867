/*
 * Shows a single-line coloured text strip in the status-bar area at the top of the activity and
 * later removes it. show() rejects a finished activity or a content child whose layout params
 * can't carry margins. It then builds a plain or scrolling text view, switches the window to full
 * screen if needed, and shifts the app content down by the status bar height. The strip sits at
 * index 0 of the content root, and a positive shown time schedules closeStrip, which undoes the
 * flag, view and margin and reports the hide. The constructor captures the content root and its
 * first child, so the activity's content must already be set.
 */
package io.emma.android.messaging;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;
import android.widget.TextView;

import io.emma.android.R;
import io.emma.android.controllers.EMMAController;
import io.emma.android.model.EMMAStripCampaign;
import io.emma.android.utils.EMMALog;
import io.emma.android.utils.EMMAUtils;

public class EMMAStripView extends FrameLayout {
    /**
     * Passed as the communication id with the impression this strip reports.
     */
    private final int communicationId = 6;

    private final EMMAController emmaController;
    private final Activity currentActivity;

    private EMMAStripCampaign campaign;
    /**
     * The app's own content view, captured before the strip is inserted at index 0, so it still
     * refers to the content afterwards.
     */
    private View screenDirectChild;

    private FrameLayout rootLayout;

    private Handler stripHandler;
    private Runnable hideStrip;

    /**
     * Records whether the window was already full screen, so closeStrip clears the flag only when
     * show() set it.
     */
    private boolean isDefaultFullScreen = true;

    public EMMAStripView(final EMMAController emmaController, final Activity currentActivity, final EMMAStripCampaign stripCampaign) {
        super(currentActivity);

        this.emmaController = emmaController;
        this.currentActivity = currentActivity;

        this.campaign = stripCampaign;

        rootLayout = currentActivity.findViewById(android.R.id.content);
        screenDirectChild = rootLayout.getChildAt(0);
    }

    public void show() {
        if (!EMMAUtils.isValidActivityAtRuntime(currentActivity)) {
            EMMALog.d("The strip will not be shown in a null context or in activity finished or destroyed");
            return;
        }

        // addDirectChildMargin casts these params to MarginLayoutParams, so any other type is
        // refused here. Null is allowed because that method then creates margin params.
        if (screenDirectChild.getLayoutParams() != null &&
                !(screenDirectChild.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            EMMALog.w("Strip cannot be loaded: problems with root direct child");
            return;
        }

        setId(R.id.emma_strip_id);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and the
        // same holds for the text colour.
        setBackgroundColor(Color.parseColor(campaign.backgroundColor));

        TextView stripTextView;
        final String message = campaign.message;

        if (isTextTooLarge(campaign.message)) {
            stripTextView = new ScrollTextView(currentActivity);
            stripTextView.setGravity(Gravity.CENTER_VERTICAL);

            stripTextView.setText(message);

            final TextView strip = stripTextView;

            // Started a second later so the view has been laid out and getWidth() returns a real
            // width for the scroll maths.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ScrollTextView scrollTextView = (ScrollTextView) strip;
                    scrollTextView.startScroll();
                }
            }, 1000);
        } else {
            stripTextView = new TextView(currentActivity);
            stripTextView.setGravity(Gravity.CENTER);
        }

        prepareStripTextView(stripTextView, campaign.textColor, campaign.message);

        if (!EMMAUtils.isFullScreen(currentActivity)) {
            isDefaultFullScreen = false;
            // Hides the status bar so the strip can take its place.
            currentActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        addDirectChildMargin();

        presentView(stripTextView);

        // shownTime goes to postDelayed unchanged, so it is in milliseconds; 0 or less keeps the
        // strip until closeStrip is called.
        if (campaign.shownTime > 0) {
            hideStrip = new Runnable() {
                public void run() {
                    closeStrip();
                }
            };

            stripHandler = new Handler(currentActivity.getMainLooper());
            stripHandler.postDelayed(hideStrip, campaign.shownTime);
        }

        emmaController.getCampaignController().invokeShownInAppMessage(campaign);
        emmaController.getCampaignController().sendImpression(communicationId, campaign);

        EMMALog.d("Showing strip with url:" + campaign.getCampaignUrl() + " and id " + campaign.getCampaignID());
    }

    private void prepareStripTextView(TextView stripTextView, String textColor, String message) {
        stripTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                emmaController.getAppController().getStatusBarHeight()));
        stripTextView.setTextColor(Color.parseColor(textColor));

        stripTextView.setSingleLine(true);

        stripTextView.setText(message);
        stripTextView.setSelected(true);
    }

    private static class ScrollTextView extends TextView {
        /**
         * Drives the horizontal scroll; it stays null until the first resumeScroll.
         */
        private Scroller mSlr;

        /**
         * Time in milliseconds for one full pass of scrollingLen; a shorter remaining distance
         * gets a proportional share.
         */
        private int mRndDuration = 10000;
        private int mXPaused = 0;

        /**
         * Starts true so the guard in resumeScroll lets the first start through.
         */
        private boolean mPaused = true;

        public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            this.setSingleLine();
            this.setEllipsize(null);
            // Invisible until resumeScroll starts moving the text.
            this.setVisibility(INVISIBLE);
        }

        public ScrollTextView(Context context) {
            this(context, null);
            this.setSingleLine();
            this.setEllipsize(null);
            this.setVisibility(INVISIBLE);
        }

        public ScrollTextView(Context context, AttributeSet attrs) {
            this(context, attrs, android.R.attr.textViewStyle);
            this.setSingleLine();
            this.setEllipsize(null);
            this.setVisibility(INVISIBLE);
        }

        public void startScroll() {
            // A scroll position of minus the width places the text just beyond the right edge.
            mXPaused = this.getWidth() * -1;
            mPaused = true;

            resumeScroll();
        }

        public void resumeScroll() {
            if (!mPaused) return;

            this.setHorizontallyScrolling(true);
            mSlr = new Scroller(this.getContext(), new LinearInterpolator());
            this.setScroller(mSlr);

            int scrollingLen = calculateScrollingLen();
            // Scrolls from mXPaused to the point where the text has left the left edge. With text
            // 1500 px and the view 1000 px wide, scrollingLen is 2500. From the start at -1000,
            // the distance is 2500 over 10000 ms, ending at 1500. If paused at 500, the distance
            // is 2500 - 1500 = 1000 and takes 4000 ms.
            int distance = scrollingLen - (this.getWidth() + mXPaused);
            int duration = Double.valueOf(mRndDuration * distance / scrollingLen).intValue();

            this.setVisibility(View.VISIBLE);
            mSlr.startScroll(mXPaused, 0, distance, 0, duration);

            invalidate();
            mPaused = false;
        }

        private int calculateScrollingLen() {
            TextPaint tp = this.getPaint();
            Rect rect = new Rect();
            String strTxt = this.getText().toString();

            tp.getTextBounds(strTxt, 0, strTxt.length(), rect);

            int scrollingLen = rect.width() + this.getWidth();

            return scrollingLen;
        }

        public void pauseScroll() {
            if (null == mSlr) return;
            if (mPaused) return;

            mPaused = true;

            // Saves the position so resumeScroll continues from here rather than restarting.
            mXPaused = mSlr.getCurrX();
            mSlr.abortAnimation();
        }

        @Override
        public void computeScroll() {
            super.computeScroll();
            if (null == mSlr) return;
            // Restarts from the right edge once a pass ends while not paused, so the message keeps
            // looping.
            if (mSlr.isFinished() && (!mPaused)) {
                startScroll();
            }
        }
    }

    private static void moveScroll(final TextView scrollView) {
        if (scrollView.getScrollX() < scrollView.getWidth() - scrollView.getRootView().getWidth()) {
            scrollView.scrollBy(1, 0);
        }

        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                moveScroll(scrollView);
            }
        }, 5);
    }

    private boolean isTextTooLarge(String text) {
        TextView textView = new TextView(currentActivity);
        Paint paint = textView.getPaint();
        // Measured with a new TextView's default paint, not the paint of the strip's own text
        // view.
        float textWidth = paint.measureText(text);

        float screenWidth = EMMAUtils.getScreenWidth(currentActivity);

        return textWidth >= screenWidth - 52.0F;
    }


    public void closeStrip() {
        if (stripHandler != null) {
            // Cancels a pending auto-close so a manual close is not followed by a second one.
            stripHandler.removeCallbacks(hideStrip);
        }

        if (!isDefaultFullScreen) {
            currentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Reached from hideStrip or directly by callers; the strip is detached before the content
        // margin is reset.
        rootLayout.removeView(this);
        removeDirectChildMargin();

        emmaController.getCampaignController().invokeHideInAppMessage(campaign);
    }

    private void addDirectChildMargin() {
        if (screenDirectChild.getLayoutParams() == null) {
            screenDirectChild.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        ((ViewGroup.MarginLayoutParams) screenDirectChild.getLayoutParams()).topMargin = emmaController.getAppController().getStatusBarHeight();
    }

    private void removeDirectChildMargin() {
        ((ViewGroup.MarginLayoutParams) screenDirectChild.getLayoutParams()).topMargin = 0;
    }

    private void presentView(TextView stripTextView) {
        addView(stripTextView);
        // Index 0 in the content root, which is why EMMABannerView looks for the app content at
        // child 1 when this strip is present.
        rootLayout.addView(this, 0);
    }
}
