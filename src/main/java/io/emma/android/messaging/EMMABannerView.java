/*
 * Builds a screen-wide image banner for a campaign, places it in the current activity's view tree,
 * and reports its impression, click and hide through the campaign controller. show() first checks
 * the activity. It then calls prepareBannerView(), which creates the image and queues showBanner
 * on a Handler, and only after that attaches the banner, either into a configured parent view or
 * into the content root at the top or bottom. showBanner makes the image visible, reports it and,
 * when the campaign has a positive banner time, schedules hideBanner. closeBanner() reports the
 * hide and detaches the banner, and onDetachedFromWindow drops any queued show or hide.
 */
package io.emma.android.messaging;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;

import io.emma.android.R;
import io.emma.android.controllers.EMMAController;
import io.emma.android.controllers.EMMAImageController;
import io.emma.android.model.EMMABannerCampaign;
import io.emma.android.model.EMMABannerParams;
import io.emma.android.utils.EMMALog;
import io.emma.android.utils.EMMAUrlUtils;
import io.emma.android.utils.EMMAUtils;

public class EMMABannerView extends FrameLayout {

    /**
     * Passed as the communication id with every click and impression this banner reports.
     */
    private final int communicationId = 5;

    private final EMMABannerCampaign bannerCampaign;
    private final Activity currentActivity;

    private ImageView imageBanner;
    private EMMABannerParams bannerParams;

    /**
     * Created in prepareBannerView, so it stays null if show() returned early;
     * onDetachedFromWindow checks for that.
     */
    private Handler handlerBanner;

    private EMMAController emmaController;

    /**
     * Pixel size of the image, computed once in prepareBannerView and reused by addBannerBottom
     * for its offset.
     */
    private float bannerWidth;
    private float bannerHeight;

    /**
     * Set only by chooseParentView; removeCurrentView detaches the banner from this group and does
     * nothing while it is null.
     */
    private ViewGroup parentView;

    public EMMABannerView(final Activity currentActivity, final EMMAController emmaController, final EMMABannerCampaign bannerCampaign, final EMMABannerParams bannerParams) {
        super(currentActivity);

        this.emmaController = emmaController;
        this.bannerCampaign = bannerCampaign;
        this.currentActivity = currentActivity;
        this.bannerParams = bannerParams;
    }

    private void prepareBannerView() {

        setId(R.id.emma_banner_id);

        // These base sizes only fix the aspect ratio, because the final width is the screen width.
        // On a phone 50/320 = 0.15625, so a 1080 px wide screen gives a height of 168.75, cast to
        // 168 px. A tablet uses 90/768 = 0.1171875, so a 1536 px wide screen gives 180 px.
        bannerWidth = 320;
        bannerHeight = 50;

        if (EMMAUtils.isTabletDevice(currentActivity)) {
            // Different banner size
            bannerWidth = 192 * 4;
            bannerHeight = 90;
        }

        float bannerRatio = bannerHeight / bannerWidth;

        bannerWidth = EMMAUtils.getScreenWidth(currentActivity);
        bannerHeight = bannerWidth * bannerRatio;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) bannerWidth, (int) bannerHeight);

        imageBanner = new ImageView(currentActivity);
        imageBanner.setScaleType(ImageView.ScaleType.CENTER_CROP);

        imageBanner.setMinimumWidth((int) bannerWidth);
        imageBanner.setMinimumHeight((int) bannerHeight);
        imageBanner.setBackgroundColor(Color.TRANSPARENT);

        // Kept hidden until showBanner runs, which is also when the impression is sent.
        imageBanner.setVisibility(View.GONE);

        imageBanner.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Register banner click
                emmaController.getCampaignController().sendClick(communicationId, bannerCampaign);

                // In-app display is used when the campaign asks for a web view or when the URL is
                // not a web address, such as a deep link. Only web addresses go to the external
                // browser, and only the in-app path also closes the banner.
                if (bannerCampaign.showOnWebview() || !EMMAUrlUtils.isWebAddress(bannerCampaign.getCampaignUrl())) {
                    openBannerUrlInApp();
                } else {
                    openBannerUrlInChrome();
                }
            }
        });

        // Added with FrameLayout.LayoutParams, which the positioning methods later cast back from
        // imageBanner.getLayoutParams() to set the gravity.
        addView(imageBanner, params);

        EMMAImageController.loadImage(currentActivity.getApplicationContext(), bannerCampaign.getImageURL(), imageBanner);

        // The posted runnable runs on a later pass of this thread's message loop, after show() has
        // finished attaching the banner.
        handlerBanner = new Handler();
        handlerBanner.post(showBanner);
    }

    @Override
    protected void onDetachedFromWindow() {
        // handlerBanner is null when prepareBannerView never ran.
        if (handlerBanner != null) {
            handlerBanner.removeCallbacks(hideBanner);
            handlerBanner.removeCallbacks(showBanner);
        }

        super.onDetachedFromWindow();
    }

    /* Banner operations */
    private final Runnable showBanner = new Runnable() {
        public void run() {
            imageBanner.setVisibility(View.VISIBLE);

            // Register banner view
            emmaController.getCampaignController().sendImpression(communicationId, bannerCampaign);
            emmaController.getCampaignController().invokeShownInAppMessage(bannerCampaign);

            // Banner time is in seconds: 5 schedules the hide after 5000 ms, while 0 or less
            // leaves the banner up until closeBanner is called.
            int bannerTime = bannerCampaign.getBannerTime();

            if(bannerTime > 0) {
                handlerBanner.postDelayed(hideBanner, bannerTime * 1000);
            }
        }
    };

    private final Runnable hideBanner = new Runnable() {
        public void run() {
            closeBanner();
        }
    };

    /**
     * Public so callers can dismiss the banner early; it is also reached from hideBanner and
     * openBannerUrlInApp.
     */
    public void closeBanner() {
        emmaController.getCampaignController().invokeHideInAppMessage(bannerCampaign);

        imageBanner.setVisibility(View.GONE);
        removeCurrentView();
    }

    private void openBannerUrlInApp() {
        emmaController.getCampaignController().getWebViewController().showStandardWebView(bannerCampaign, true);

        closeBanner();
    }

    private void openBannerUrlInChrome() {
        emmaController.getCampaignController().getWebViewController().showUrlOnChrome(getContext(), bannerCampaign.getCampaignUrl());
    }

    public void show() {
        if (!EMMAUtils.isValidActivityAtRuntime(currentActivity)) {
            EMMALog.d("The banner will not be shown in a null context or in activity finished or destroyed");
            return;
        }

        // The image must exist before placement, because every placement path reads imageBanner's
        // layout params.
        prepareBannerView();

        // A configured parent view takes priority over the root; the root path picks top or bottom
        // from the campaign.
        if (isValidParentId()){
            showIntoParentId();
        } else {
            showIntoRoot();
        }

        EMMALog.d("Showing banner with url:" + bannerCampaign.getCampaignUrl() + " and id " + bannerCampaign.getCampaignID());
    }

    private void showIntoRoot(){
        ViewGroup rootLayout = currentActivity.findViewById(android.R.id.content);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


        // Searched before the side is known, although only the top placement uses the bar's
        // height.
        ViewGroup barComponent = findBarComponent(rootLayout);

        if (bannerCampaign.showOnTop()) {
            addBannerOnTop(barComponent, rootLayout, params);
        } else {
            addBannerBottom(rootLayout, params);
        }
    }

    private void addBannerOnTop(final View barComponent, final ViewGroup rootLayout, final ViewGroup.LayoutParams params) {
        // A negative configured offset means the banner sits below the app bar, so the height of
        // the found bar is used instead. Any value of zero or more is used as given, as the
        // banner's top padding.
        int offsetTop = bannerParams.getOffsetTop();
        if (offsetTop < 0 && barComponent != null) {
            offsetTop = barComponent.getHeight();
        }

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageBanner.getLayoutParams();
        layoutParams.gravity = Gravity.TOP;

        addBannerWithPadding(rootLayout, params, offsetTop);
    }

    private void addBannerBottom(final ViewGroup rootLayout, final ViewGroup.LayoutParams params) {
        // Only positive configured offsets count; zero or a negative value aligns the image to the
        // bottom by gravity.
        int offsetBottom = 0;
        if (bannerParams.getOffsetBottom() > 0) {
            offsetBottom = bannerParams.getOffsetBottom();
        }

        if (offsetBottom == 0) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageBanner.getLayoutParams();
            layoutParams.gravity = Gravity.BOTTOM;

            addViewToParent(rootLayout, params);

            addViewsAtFront();
        } else {
            // Expresses the bottom offset as top padding measured from the top of the screen. For
            // a 1920 px screen, a 168 px banner, a 63 px status bar and an offset of 100, the
            // padding is 1920 - (168 + 63 + 100) = 1589.
            int offset = (int) (EMMAUtils.getScreenHeight(currentActivity)
                    - (bannerHeight + emmaController.getAppController().getStatusBarHeight() + offsetBottom));

            addBannerWithPadding(rootLayout, params, offset);
        }
    }

    private void addBannerWithPadding(final ViewGroup rootLayout, final ViewGroup.LayoutParams params, final int offset) {
        // The offset goes into this view's padding, so the image is pushed down inside a frame
        // that fills its parent.
        setPadding(0, offset, 0, 0);

        addViewToParent(rootLayout, params);

        addViewsAtFront();
    }

    private void addViewToParent(final ViewGroup rootLayout, final ViewGroup.LayoutParams params) {
        // EMMAStripView inserts itself at index 0 of the content root, so when the strip is
        // present the app's own content moves from child 0 to child 1.
        if (!stripIsAdded(rootLayout)) {
            ViewGroup contentViewGroup = (ViewGroup) rootLayout.getChildAt(0);

            chooseParentView(contentViewGroup, rootLayout, params);
        } else {
            ViewGroup contentViewGroup = (ViewGroup) rootLayout.getChildAt(1);

            chooseParentView(contentViewGroup, rootLayout, params);
        }
    }

    private void chooseParentView(final ViewGroup contentViewGroup, final ViewGroup rootLayout, final ViewGroup.LayoutParams params){
        // When a DrawerLayout is present, the banner goes inside the app content group rather than
        // beside it in the root.
        if (!existsDrawerLayout(contentViewGroup)) {
            parentView = rootLayout;
        } else {
            parentView = contentViewGroup;
        }

        // Inserted at index 0, behind its siblings; addViewsAtFront then raises it.
        parentView.addView(this, 0, params);
    }

    /**
     * Checks only the group itself and its direct children, not deeper descendants.
     */
    private boolean existsDrawerLayout(ViewGroup group) {
        if (group instanceof DrawerLayout) {
            return true;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof DrawerLayout) {
                return true;
            }
        }
        return false;
    }

    private boolean stripIsAdded(final ViewGroup rootLayout) {
        return rootLayout.findViewById(R.id.emma_strip_id) != null;
    }

    private void addViewsAtFront() {
        // Each child's bringToFront moves it to the end of the child list. The final bringToFront
        // on the banner leaves it last, drawn above all its siblings.
        for (int i = 0; i < parentView.getChildCount(); i++) {
            View view = parentView.getChildAt(i);

            view.bringToFront();
        }

        bringToFront();
    }

    /**
     * Depth-first search that returns the first app bar or toolbar found, or null when there is
     * none. A match ends both the loop and any enclosing recursive calls.
     */
    private ViewGroup findBarComponent(final ViewGroup viewGroup) {
        ViewGroup result = null;

        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);

            if (isAppBarLayout(child) || isToolbar(child)) {
                result = (ViewGroup) child;
            } else if (child instanceof ViewGroup) {
                result = findBarComponent((ViewGroup) child);
            }

            if (result != null) {
                break;
            }
        }

        return result;
    }

    /**
     * Compares exact class names, so these widget libraries are not needed at compile time, but
     * subclasses of them are not recognised.
     */
    private boolean isToolbar(View child){
        return child.getClass().getName().equals("androidx.appcompat.widget.Toolbar") ||
                child.getClass().getName().equals("android.widget.Toolbar");
    }

    private boolean isAppBarLayout(View child){
        return child.getClass().getName().equals("com.google.android.material.appbar.AppBarLayout");
    }

    private boolean isValidParentId() {
        // A negative id means no parent view was configured.
        if (bannerParams.getParentViewId() < 0) {
            return false;
        }

        View rootLayout = currentActivity.findViewById(android.R.id.content);
        View parentIdView = rootLayout.findViewById(bannerParams.getParentViewId());

        if (parentIdView != null && ((parentIdView instanceof ViewGroup))){
            return true;
        }

        return false;
    }

    private void showIntoParentId() {
        ViewGroup rootLayout = currentActivity.findViewById(android.R.id.content);
        View parentIdView = rootLayout.findViewById(bannerParams.getParentViewId());

        if (parentIdView != null && (parentIdView instanceof ViewGroup)) {
            // Both configured offsets are applied directly as padding here, unlike the root path,
            // which treats negative and zero values specially.
            setPadding(0, bannerParams.getOffsetTop(), 0, bannerParams.getOffsetBottom());

            if (bannerCampaign.showOnTop()) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageBanner.getLayoutParams();
                layoutParams.gravity = Gravity.TOP;
            } else {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageBanner.getLayoutParams();
                layoutParams.gravity = Gravity.BOTTOM;
            }

            ((ViewGroup) parentIdView).addView(this, bannerParams.getIndexIntoParent());
        } else {
            EMMALog.e("Error showing banner: parent id invalid or not is instance of ViewGroup");
        }
    }

    private void removeCurrentView() {
        if(parentView != null) {
            parentView.removeView(this);
        }
    }

    private void removeOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener listener) {
        getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
}
