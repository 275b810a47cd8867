/*
 * Shows a draggable floating image (the adball) over the current activity's content view for a
 * campaign. Tapping the ball either opens the campaign URL in a dimmed web panel under the ball,
 * or hands a non-web URL to the deep link controller and closes. show() must run first: it
 * measures the screen, derives the ball size and bottom margin, builds the close target, the ball
 * and the web panel, attaches the view and reports the impression. A background fetch of the image
 * then makes everything visible. A touch listener on the ball drives dragging, edge snapping,
 * opening and closing the panel, and dropping the ball on the close target, which animates it
 * there and calls close() to detach and release the child views.
 */
package io.emma.android.messaging;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.emma.android.controllers.EMMAController;
import io.emma.android.controllers.EMMADeepLinkController;
import io.emma.android.model.EMMAAdBallCampaign;
import io.emma.android.net.EMMAWebViewClient;
import io.emma.android.utils.EMMALog;
import io.emma.android.utils.EMMAUrlUtils;
import io.emma.android.utils.EMMAUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Fills the activity content view, so its children can be placed anywhere on screen. imageSize and
 * bottomSpace are only set inside show(), so every builder and listener depends on show() having
 * run first.
 */
public class EMMAAdBallView extends FrameLayout {

    /**
     * EMMA Controller
     */
    private final EMMAController emmaController;

    /**
     * EMMAAdBallCampaign
     */
    private EMMAAdBallCampaign campaign;

    /**
     * Communication ID
     */
    private final int communicationId = 4;

    /**
     * Current Activity
     */
    private final Activity currentActivity;

    /**
     * Image of campaign
     */
    private ImageView adBallImage;

    /**
     * text of adball. Contains 'x'
     */
    private TextView closeAdBall;

    /**
     * true while showing adball content
     */
    private boolean showingContent = false;

    /**
     * WebView for showing adball content
     */
    private EMMAWebView adBallWebView;

    /**
     * container for the arrow and the WebView of the adball content
     */
    private LinearLayout webViewLayout;

    /**
     * rectangle at the bottom of the screen to drop the adball
     */
    private View closeBackground;

    /**
     * layout params for close button, to move is later
     */
    private FrameLayout.LayoutParams closeParams;

    /**
     * x position of the ball before showing the content
     */
    private float lastXPos;

    /**
     * y position of the ball before showing the content
     */
    private float lastYPos;

    /**
     * height of device
     */
    private int screenHeight;

    /**
     * width of device
     */
    private int screenWidth;

    /**
     * while moving, false when touch event finishes
     */
    private boolean moving = false;

    /**
     * size of image in pixel
     */
    private Integer imageSize;

    /**
     * amount of empty space at bottom of screen
     */
    private Integer bottomSpace;

    /**
     * While using the close button and the ball is in the trash
     */
    private boolean inTrash = false;

    /**
     * Initialize an adball view
     * @param emmaInstance   EMMA Instance
     * @param activity       Activity to display the ad ball
     * @param campaignData   Campaign data for the adball
     */
    public EMMAAdBallView(final EMMAController emmaInstance, Activity activity, EMMAAdBallCampaign campaignData) {
        // The activity is the view context. The constructor only stores its arguments, and no
        // child views exist until show() is called.
        super(activity);

        this.emmaController = emmaInstance;
        this.campaign = campaignData;
        this.currentActivity = activity;
    }

    /**
     * Show method
     */
    public void show() {
        // Returns before touching the window manager or content view when the activity is not
        // usable, so nothing is attached or reported.
        if (!EMMAUtils.isValidActivityAtRuntime(currentActivity)) {
            EMMALog.d("The adball will not be shown in a null context or in activity finished or destroyed");
            return;
        }

        // The whole adball stays GONE until the image download callback sets it to VISIBLE, so a
        // failed download leaves nothing on screen.
        setVisibility(View.GONE);
        DisplayMetrics dm = new DisplayMetrics();
        currentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Full display size in pixels; edge snapping and the trash check in the touch listener
        // compare positions against these values.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // calculating the appropriate imageSize and bottomSpace
        imageSize = (int) (66 * (getResources().getDisplayMetrics().densityDpi / 160f));
        // Both values scale a dp figure to pixels by densityDpi / 160. At 320 dpi imageSize is 66
        // * 2 = 132 px and bottomSpace is 15 * 2 = 30 px; at 160 dpi they are 66 and 15.
        bottomSpace = (int) (15 * (getResources().getDisplayMetrics().densityDpi / 160f));

        // The builders read imageSize or bottomSpace, so they must run after the sizes above.
        // Children draw in the order added, so the web panel added last lies above the ball until
        // setWebViewVisibility brings the ball to the front.
        addCloseAdBallView();
        addImage();
        prepareWebView();

        // Everything starts hidden. The close target and its strip only appear on ACTION_DOWN, and
        // the panel only when content is shown.
        setWebViewVisibility(View.GONE);
        adBallImage.setVisibility(View.GONE);
        closeAdBall.setVisibility(GONE);
        closeBackground.setVisibility(GONE);

        // Runs on the main thread from onPostExecute, and only with a non-null drawable. The null
        // checks cover a download that finishes after close() has dropped the child views.
        DownloadImage listener = new DownloadImage() {
            @Override
            public void onImageDownloaded(Drawable d) {
                if (adBallImage != null) {
                    adBallImage.setImageDrawable(d);
                    adBallImage.setVisibility(VISIBLE);
                    setVisibility(VISIBLE);
                }

                // hide WebView if showing, after download campaign content
                setWebViewVisibility(View.GONE);

                if (closeAdBall != null) {
                    closeAdBall.setVisibility(GONE);
                    closeAdBall.clearAnimation();
                    closeBackground.setVisibility(GONE);
                }
            }
        };

        // The image is fetched off the main thread; the view is attached below without waiting for
        // it.
        new Fetcher(currentActivity.getResources(), listener).execute(campaign.getImageURL());

        ViewGroup content = (ViewGroup) currentActivity.findViewById(android.R.id.content);
        // Inserted at index 0 with MATCH_PARENT in both directions, so in a FrameLayout content
        // view it would be drawn under the app's own views until bringToFront moves it to the top.
        content.addView(this, 0, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // In a LinearLayout, bringToFront would move the adball to the last child slot and change
        // how the siblings are laid out, so there it keeps index 0.
        if (!(content instanceof LinearLayout)) {
            bringToFront();
        }
        // The shown callback and the impression are both sent as soon as the view is attached,
        // before the image has arrived.
        emmaController.getCampaignController().invokeShownInAppMessage(campaign);

        emmaController.getCampaignController().sendImpression(communicationId, campaign);

        EMMALog.d("Showing adball with url:" + campaign.getCampaignUrl() + " and id " + campaign.getCampaignID());
    }

    /**
     * Builds a vertical column covering the whole adball: a clickable spacer for the area above
     * the panel, a small arrow, a divider line, and the web view filling the rest.
     */
    private void prepareWebView() {
        webViewLayout = new LinearLayout(currentActivity); // container for webview
        webViewLayout.setOrientation(LinearLayout.VERTICAL);
        View emptyViewForClick = new View(currentActivity);
        emptyViewForClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeContent();
            }
        });
        // The spacer ends just below the position showContent gives the ball. bottomSpace / 3 * 2
        // divides first, so 30 gives 20 and 15 gives 10. With a 72 px status bar, a 132 px ball
        // and bottomSpace 30, the raised ball spans 82 to 214 and the spacer ends at 224. Taps on
        // the spacer close the content.
        webViewLayout.addView(emptyViewForClick, -1, imageSize + emmaController.getAppController().getStatusBarHeight() + bottomSpace / 3 * 2);

        ArrowView arrow = new ArrowView(currentActivity);

        // The arrow strip is one fifth of the ball height, 26 px for a 132 px ball.
        webViewLayout.addView(arrow, -1, imageSize / 5);

        View line = new View(currentActivity);
        line.setBackgroundColor(0xFFDDDDDD);
        // -1 is MATCH_PARENT, so the divider spans the full width at a fixed 3 px; the web view
        // below takes all the remaining height.
        webViewLayout.addView(line, -1, 3);

        adBallWebView = new EMMAWebView(currentActivity);
        // The custom client lets a deep link opened from inside the page close the whole adball.
        adBallWebView.setEMMAWebViewClient(new EMMAAdBallWebViewClient(currentActivity));

        webViewLayout.addView(adBallWebView, -1, -1);

        // Added last, so it lies above the ball and the close target in the frame's drawing order.
        addView(webViewLayout, -1, -1);
    }

    /**
     * Builds the drop target: a full-width gradient strip along the bottom with a round 'x' button
     * centred in it, sized like the ball.
     */
    private void addCloseAdBallView() {
        // text for close adball
        closeAdBall = new TextView(currentActivity);
        closeAdBall.setText("x");
        closeAdBall.setTypeface(Typeface.SANS_SERIF);
        closeAdBall.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        closeAdBall.setTextColor(Color.BLACK);
        closeAdBall.setGravity(Gravity.CENTER);
        // Tag 1 marks the normal look and 0 the focused look. setCloseButtonShape reads it so the
        // scale animation runs only when the look actually changes.
        closeAdBall.setTag(1);

        // circular shape of close ball
        GradientDrawable cs =
            new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {0xDDEEEEEE, 0xDDEEEEEE, 0xEEFFFFFF});
        // A radius of half the side turns the square imageSize button into a circle: 66 px for a
        // 132 px ball.
        cs.setCornerRadius(imageSize / 2);

        setDrawableAsBackground(cs);

        // layout of close text
        closeBackground = new View(currentActivity);
        GradientDrawable gd =
            new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {0x66000000, 0x33000000, 0x00000000});
        gd.setCornerRadius(0f);

        // The shading runs from dark at the bottom to transparent at the top, marking where the
        // ball can be dropped.
        closeBackground.setBackground(gd);

        closeParams = new FrameLayout.LayoutParams(imageSize, imageSize, Gravity.BOTTOM | Gravity.CENTER);
        // The button is centred vertically in the strip, whose height is imageSize + 4 *
        // bottomSpace. For 132 and 30 the strip is 252 px tall, with 60 px below and 60 px above
        // the button. closeParams is kept so updateViewLayout can reapply it when the button's
        // look changes.
        closeParams.bottomMargin = 2 * bottomSpace;

        FrameLayout.LayoutParams parentParams =
            new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, imageSize + 4 * bottomSpace, Gravity.BOTTOM | Gravity.CENTER);

        // The strip is added before the button, so the button is drawn over it.
        this.addView(closeBackground, parentParams);

        this.addView(closeAdBall, closeParams);
    }

    /**
     * This method will add the Image view for the Ad Ball
     */
    private void addImage() {
        // create adBallImage and add it to the view
        adBallImage = new ImageView(currentActivity);

        // FIT_CENTER keeps the downloaded image's aspect ratio inside the square imageSize box.
        adBallImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // All dragging, tapping and dropping logic lives in this listener, which is attached to
        // the ball only.
        adBallImage.setOnTouchListener(new AdBallTouchListener());

        FrameLayout.LayoutParams paramsADBall =
            new FrameLayout.LayoutParams(imageSize, imageSize, getGravityForLocation(campaign));

        // The top margin keeps a top-aligned ball below the status bar height reported by the app
        // controller.
        paramsADBall.topMargin = emmaController.getAppController().getStatusBarHeight();

        this.addView(adBallImage, paramsADBall);
    }

    /**
     * This method will hide the adball content and move the ball back to its last position
     */
    private void closeContent() {
        // Clearing the flag first lets the next tap open the content again rather than close it.
        showingContent = false;

        // Translates by the difference to the position saved in showContent, so the ball animates
        // back to where it was before it was raised.
        adBallImage.animate().translationXBy(lastXPos - adBallImage.getX());
        adBallImage.animate().translationYBy(lastYPos - adBallImage.getY());

        // INVISIBLE keeps the panel's layout while hiding it, and drops its dim background.
        setWebViewVisibility(View.INVISIBLE);
    }

    /**
     * This method will set the content of the view and make it visible
     */
    private void showContent(View view) {
        // Only web addresses open in the panel. Any other URL is run through
        // EMMADeepLinkController, and the adball is closed.
        if (EMMAUrlUtils.isWebAddress(campaign.getCampaignUrl())) {
            showingContent = true;

            // Saved so closeContent can animate the ball back here.
            lastXPos = view.getX();
            lastYPos = view.getY();
            // Moves the ball to the horizontal centre, just below the status bar, as translations
            // relative to its current position. With a 1080 px screen and a 132 px ball the target
            // x is (1080 - 132) / 2 = 474, so a ball at x = 900 moves by -426.
            view.animate().translationXBy((screenWidth - imageSize) / 2 - view.getX());
            view.animate().translationYBy(emmaController.getAppController().getStatusBarHeight() + bottomSpace / 3 - view.getY());

            // Loads the campaign URL into the panel before the panel is made visible.
            adBallWebView.update(campaign.getCampaignUrl(), true);

            setWebViewVisibility(View.VISIBLE);
        } else {
            EMMADeepLinkController dl = new EMMADeepLinkController(getContext());
            dl.execute(campaign.getCampaignUrl());
            this.close();
        }
    }

    /**
     * Close method
     */
    public void close() {
        // Detaches from the content view, then removes and nulls each child so later callbacks,
        // such as a late image download, find nothing to show. Finally it tells the campaign
        // controller the message was closed. It is reached from the drop animation, the web
        // client's deep link and showContent.
        setVisibility(View.GONE);

        ViewGroup content = (ViewGroup) currentActivity.findViewById(android.R.id.content);
        if (content != null) {
            content.removeView(this);
        }

        if (adBallImage != null) {
            removeView(adBallImage);
        }
        if (closeAdBall != null) {
            removeView(closeAdBall);
        }
        if (closeBackground != null) {
            removeView(closeBackground);
        }
        if (webViewLayout != null) {
            removeView(webViewLayout);
        }
        // The null checks in the download callback and in setWebViewVisibility rely on these
        // nulled references.
        adBallImage = null;
        closeAdBall = null;
        closeBackground = null;
        webViewLayout = null;

        this.removeAllViews();
        emmaController.getCampaignController().invokeCloseInAppMessage(campaign);
    }

    /**
     * Set webview visibility
     */
    private void setWebViewVisibility(int visibility) {
        // Each child gets the same visibility as the column, so the arrow, line and web view are
        // also hidden or shown individually.
        if (webViewLayout != null) {
            webViewLayout.setVisibility(visibility);
            for (int i = 0; i < webViewLayout.getChildCount(); i++) {
                webViewLayout.getChildAt(i).setVisibility(visibility);
            }
            // Showing the panel brings the ball in front of it, since the panel was added later,
            // and dims the screen with translucent black; any other visibility clears the dim.
            if (visibility == View.VISIBLE) {
                adBallImage.bringToFront();
                webViewLayout.setBackgroundColor(0xAA000000);
            } else {
                webViewLayout.setBackgroundColor(0x0);
            }
        } else if (adBallImage != null) {
            adBallImage.setVisibility(GONE);
        }
    }

    /**
     * Set close button shape
     */
    private void setCloseButtonShape(boolean focus, int closeButtonRadius) {
        // The tag holds the current look, 1 for normal and 0 for focused. The move handler calls
        // this on every event inside the trash, so the tag ensures only the first call after a
        // change starts a scale animation. Focus scales from 1.0 to 1.1 and release from 1.0 to
        // 0.9, both around the centre and kept after they end.
        int tagPosition = (int) closeAdBall.getTag();
        GradientDrawable cs;

        if (focus) {
            if (tagPosition == 1) {
                ScaleAnimation scale = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, .5f,
                    Animation.RELATIVE_TO_SELF, .5f);
                scale.setFillAfter(true);
                scale.setDuration(200);

                closeAdBall.startAnimation(scale);
            }
            closeAdBall.setTag(0);
            // -1 is opaque white text, shown on the dark focused gradient.
            closeAdBall.setTextColor(-1);
            int[] color = {0xFF000000, 0xAA000000, 0x66000000};
            cs = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, color);
            // On focus the move handler passes (int) (imageSize * 1.3) / 2, which is 85 px for a
            // 132 px ball.
            cs.setCornerRadius(closeButtonRadius);

            setDrawableAsBackground(cs);
        } else {
            // restoring close button default looks
            if (tagPosition == 0) {
                ScaleAnimation scale = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, .5f,
                    Animation.RELATIVE_TO_SELF, .5f);
                scale.setFillAfter(true);
                scale.setDuration(200);

                closeAdBall.startAnimation(scale);
            }
            closeAdBall.setTag(1);
            closeAdBall.setTextColor(Color.BLACK);
            int[] color = {0xBBFFFFFF, 0xDDFFFFFF, 0xFFFFFFFF}; // colors for shapes
            cs = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, color);
            cs.setCornerRadius(closeButtonRadius);

            setDrawableAsBackground(cs);
        }
    }

    private void setDrawableAsBackground(Drawable drawable) {
        closeAdBall.setBackground(drawable);
    }

    /**
     * This method will get the gravity for the location according to the EMMAAdBallCampaign
     */
    private int getGravityForLocation(EMMAAdBallCampaign campaign) {
        // Combines a horizontal and a vertical gravity from the campaign. Horizontally, 0 is left,
        // 1 is right and any other value is left; vertically, 0 is top, 1 is centre, 2 is bottom
        // and any other value is centre. Horizontal 1 with vertical 2 gives RIGHT | BOTTOM.
        int gravity;

        switch (campaign.getHorizontalLocation()) {
            case 0:
                gravity = Gravity.LEFT;
                break;
            case 1:
                gravity = Gravity.RIGHT;
                break;
            default:
                gravity = Gravity.LEFT;
                break;
        }

        switch (campaign.getVerticalLocation()) {
            case 0:
                gravity |= Gravity.TOP;
                break;
            case 1:
                gravity |= Gravity.CENTER_VERTICAL;
                break;
            case 2:
                gravity |= Gravity.BOTTOM;
                break;
            default:
                gravity |= Gravity.CENTER_VERTICAL;
                break;
        }

        return gravity;
    }

    /**
     * This method will close the ad ball with an animation
     */
    private void closeAdBallWithAnimation(final View view) {
        // Half the absolute width difference centres the ball over the button when their widths
        // differ. With both at 132 px the offset is 0, so the ball lands on the button's x and y.
        int difference = closeAdBall.getWidth() - imageSize;
        if (difference < 0) {
            difference *= -1;
        }
        // When this movement ends, the listener calls close(), removing the adball from the
        // activity.
        view.animate().translationXBy(closeAdBall.getX() + difference / 2 - view.getX()).setListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                close();
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        // Y uses the same half-difference offset, this time against the button's top edge.
        view.animate().translationYBy((closeAdBall.getY() + difference / 2) - view.getY());
    }

    /**
     * This class will be used to fetch a drawable image from the web
     */
    private static class Fetcher extends AsyncTask<String, Void, Drawable> {
        /**
         * onPostExecute skips the call when this is null.
         */
        private DownloadImage callback;
        /**
         * Passed to BitmapDrawable so the image is created for the display's density.
         */
        private Resources resources;

        Fetcher(Resources res, DownloadImage listener) {
            callback = listener;
            resources = res;
        }

        /**
         * Returns null when the URL is malformed, the connection fails, or the bytes cannot be
         * decoded into a bitmap. The connection is disconnected in every case.
         */
        private Drawable drawableFromUrl(String resource) {
            Bitmap x;
            HttpURLConnection connection = null;

            try {
                connection = (HttpURLConnection) new URL(resource).openConnection();
                connection.connect();
                InputStream input = connection.getInputStream();

                x = BitmapFactory.decodeStream(input);
            } catch (MalformedURLException e) {
                EMMALog.e(e);
                x = null;
            } catch (IOException e) {
                EMMALog.e(e);
                x = null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return x != null ? new BitmapDrawable(resources, x) : null;
        }

        @Override
        protected Drawable doInBackground(String... resources) {
            // Only the first URL passed to execute is used.
            return drawableFromUrl(resources[0]);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            // A null result is dropped silently, so a failed download leaves the adball hidden.
            if (result != null && callback != null) {
                callback.onImageDownloaded(result);
            }
        }
    }

    /**
     * This interface will be used to call onImageDownloaded when the Fetcher AsyncTask finishes
     */
    private interface DownloadImage {
        /**
         * Called at most once per fetch, always with a non-null drawable.
         */
        void onImageDownloaded(Drawable drawable);
    }

    /**
     * Draws the filled, anti-aliased pointer between the ball and the panel, in the same colour as
     * the divider line.
     */
    public class ArrowView extends View {

        private Paint paint;
        private Path path;

        public ArrowView(Context context) {
            super(context);
            paint = new Paint();
            path = new Path();

            paint.setColor(0xFFDDDDDD);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int x = canvas.getWidth();
            int y = canvas.getHeight();

            // Draws a triangle with its apex at the top centre and a base twice the view height.
            // For a 26 px tall strip, the base runs from centre - 26 to centre + 26.
            path.moveTo(x / 2, 0);
            path.lineTo(x / 2 + y, y);
            path.lineTo(x / 2 - y, y);
            path.close();

            canvas.drawPath(path, paint);
        }
    }

    /**
     * Implementation of webview client
     */
    private class EMMAAdBallWebViewClient extends EMMAWebViewClient {

        EMMAAdBallWebViewClient(Context context) {
            super(context);
        }

        @Override
        public void onDeepLinkOpened() {
            // A deep link opened from the page removes the adball, as a non-web campaign URL does
            // in showContent.
            EMMAAdBallView.this.close();
        }
    }

    /**
     * Implementation of TouchListener
     */
    private class AdBallTouchListener implements View.OnTouchListener {
        /**
         * Captured on ACTION_DOWN and read by every later ACTION_MOVE of the same gesture.
         */
        private float initialTouchX;
        private float initialTouchY;
        private int initialX;
        private int initialY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // The start of a touch shows the trash area and hides an open panel. Returning
                // true claims the gesture, so the move and up events also arrive here.
                case MotionEvent.ACTION_DOWN:
                    initialX = (int) v.getX();
                    initialY = (int) v.getY();

                    initialTouchX = event.getRawX();
                    initialTouchY = event.getRawY();

                    // activate close button
                    closeAdBall.setVisibility(VISIBLE);

                    // activate close drop ball background
                    closeBackground.setVisibility(VISIBLE);

                    if (showingContent) {
                        setWebViewVisibility(View.INVISIBLE);
                    }
                    // Reset so that a press without movement counts as a tap on ACTION_UP.
                    moving = false;
                    return true;

                case MotionEvent.ACTION_UP:
                    // While the ball sits in the trash, the area stays visible, so the drop
                    // animation still has a button position to read in closeAdBallWithAnimation.
                    if (!inTrash) {
                        // deactivate close button
                        closeAdBall.setVisibility(INVISIBLE);
                        closeAdBall.clearAnimation();

                        // deactivate close drop ball background
                        closeBackground.setVisibility(INVISIBLE);
                    }

                    // An open panel is closed. Otherwise a tap sends the click and opens the
                    // content, a drag ending in the trash closes the adball, and any other drag
                    // snaps to the nearer side.
                    if (showingContent) {
                        closeContent();
                    } else {
                        if (!moving) {
                            emmaController.getCampaignController().sendClick(communicationId, campaign);
                            showContent(v);
                        } else if (inTrash) {
                            closeAdBallWithAnimation(v);
                        } else {
                            // move to nearest side
                            float moveX;
                            // Snaps to x = 0 or x = screenWidth - imageSize, depending on which
                            // side of the split the ball's left edge is. With 1080 and 132 the
                            // split is 474, so x = 500 moves by 448 to 948.
                            if (v.getX() <= (screenWidth - imageSize) / 2) {
                                moveX = -v.getX();
                            } else {
                                moveX = screenWidth - imageSize - v.getX();
                            }
                            v.animate().translationXBy(moveX);
                        }
                    }
                    moving = false;
                    return true;

                case MotionEvent.ACTION_MOVE:
                    float dX = event.getRawX() - initialTouchX;
                    float dY = event.getRawY() - initialTouchY;

                    // The ball follows the finger from the parent position captured on
                    // ACTION_DOWN, offset by the total raw movement.
                    v.setX((int) (initialX + dX));
                    v.setY((int) (initialY + dY));

                    // if position is enough to be considered a move then set moving as true
                    int accuracy = 10;
                    // A sum of absolute raw offsets over 10 px marks a drag. Smaller jitter still
                    // moves the ball, but the release counts as a tap.
                    if ((Math.abs(dX) + Math.abs(dY)) > accuracy) {
                        moving = true;

                        // if position is inside trash can
                        if (v.getY() + imageSize / 2 > screenHeight - closeBackground.getHeight()) {
                            inTrash = true;
                            int closeButtonWidth = (int) (imageSize * 1.3f);
                            // Called on each move inside the zone; the tag check in
                            // setCloseButtonShape keeps the grow animation from restarting.
                            setCloseButtonShape(true, closeButtonWidth / 2);
                            updateViewLayout(closeAdBall, closeParams);
                        } else if (inTrash) {
                            // restoring close button default looks
                            inTrash = false;
                            // Leaving the zone restores a radius of half the ball size.
                            int closeButtonWidth = imageSize / 2;
                            setCloseButtonShape(false, closeButtonWidth);
                            updateViewLayout(closeAdBall, closeParams);
                        }
                        // Any drag cancels the open-content state, so the release ends in a snap
                        // or a drop rather than in closeContent.
                        showingContent = false;
                    }

                    return true;

                default:
                    // Other actions, such as cancel, are not consumed.
                    return false;
            }
        }
    }
}
