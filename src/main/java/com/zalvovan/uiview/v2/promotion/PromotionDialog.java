/*
 * Shows a queue of promotion popups in one dialog, one entry at a time in ascending priority
 * order. Each entry is either a web page in its own WebView or locally stored HTML drawn as
 * tappable bitmaps. onCreate builds the WebView clients and a shared link WebView, inflates the
 * layout, creates one view per entry and preloads every web page. viewList, viewLoadErrorList and
 * trackingIdList line up with promotionList by index, and currentIndex picks the visible entry;
 * close() either advances to the next entry or dismisses the dialog. Navigation URLs and image
 * taps go through scheme handlers that start deep links, intents, purchases or JavaScript
 * callbacks, and opens, clicks and closes are reported through PromotionLog.
 */
package com.zalvovan.uiview.v2.promotion;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.LocaleList;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.analytics.ReferralReceiver;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.uiview.v2.Promotion;
import com.zalvovan.uiview.v2.PromotionViewConfiguration;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.DialogUtility;
import com.zalvovan.util.Utils;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The owner creates this with the host Activity. onResume, onPause and onConfigurationChanged here
 * are plain public methods, not framework callbacks, so the owner must forward those events
 * itself. Purchase outcomes come back in through sendPurchaseResult.
 */
public class PromotionDialog extends Dialog {

    /**
     * Matched with startsWith against the raw URL. A URL starting with this prefix is consumed
     * with no action.
     */
    public static final String COMMONWEBSHOP_SCHEME = "commonwebshop";
    /**
     * URLs starting with this prefix are parsed for a click/deeplink target. The same text is also
     * the default callback name appended to other deep-link hosts when Promotion has no callback
     * configured.
     */
    public static final String PROMOTION_SCHEME = "promotion";
    /**
     * Together with the promotion scheme, this host and path mark a URL whose url query parameter
     * is itself a deep link to start.
     */
    public static final String CLICK_HOST = "click";
    public static final String DEEPLINK_PATH = "/deeplink";

    /**
     * Percentage added to 100 to get the height, relative to the main view, that image content
     * must exceed before the scroll hint appears. A session-provided value can replace it in
     * checkDownUiVisible.
     */
    private final int DEFAULT_DOWN_UI_PERCENT = 35;

    private static final String TAG = PromotionDialog.class.getName();

    /**
     * The host Activity. It is used for dialogs, intents, WebView creation, window metrics and the
     * files directory.
     */
    private Activity activity;
    private Context context;
    /**
     * Base context carrying the default locale, prepared by modifyResourcesLocale. Localized
     * error, confirm and checkbox strings are read from it, and it is null until onCreate runs.
     */
    private Context resourceContext;
    /**
     * Root content view of the inflated layout. It is hidden while an error overlay replaces the
     * content and emptied in dismiss.
     */
    private View mainView;
    private View errorView;
    /**
     * One WebView for links tapped inside image entries. It is not in viewList, so its load state
     * is not tracked in viewLoadErrorList; isImageLinkWebViewError carries its failures instead.
     */
    private WebView linkWebView;
    /**
     * Black layer that hosts HTML full-screen custom views. It is moved into each freshly inflated
     * layout by initWebViewLayout.
     */
    private FrameLayout fullScreenView;
    private UIView.UIViewListener uiViewListener;
    private String gameUrl;
    private String playerID;
    /**
     * Passed through unchanged to every PromotionLog call.
     */
    private int webViewLocation;
    private PromotionViewConfiguration configuration;

    /**
     * Matches a leading http or https, with the s optional. checkValidProtocol uses it with
     * lookingAt, so only the start of the URL counts.
     */
    private Pattern protocolPattern;
    /**
     * Written as a side effect of checkHeapSize and read immediately after as BitmapFactory
     * inSampleSize.
     */
    private int bitmapSamplingValue;

    /**
     * Load state per entry, indexed like viewList. It is filled in initPromotionViews and updated
     * by the WebViewClient callbacks.
     */
    private List<ViewState> viewLoadErrorList = new ArrayList<ViewState>();
    
    /**
     * Entries sorted by ascending priority in the constructor. The caller's list object is sorted
     * in place, not copied.
     */
    private List<JSONObject> promotionList;
    /**
     * One view per promotion at the same index: a dedicated WebView for web types, or the single
     * shared imageViewLayout for type 0 entries.
     */
    private List<View> viewList;
    /**
     * Index of the entry on screen. It only ever increases, through showNextWebView.
     */
    private int currentIndex = 0;
    /**
     * True while the visible content is web based: a promotion WebView or an open link page.
     * onPageFinished shows the error overlay only when this is set.
     */
    private boolean isErrorViewEnable = false;
    /**
     * Ensures the last-entry path of close() fires onClosed and saves the do-not-show-today record
     * at most once.
     */
    private boolean closeCallbackOnceFlag = false;
    /**
     * True while a link page from an image entry is shown. Control buttons then act on linkWebView
     * instead of doing nothing.
     */
    private boolean isShowLinkWebView = false;
    /**
     * Set when a new link page opens. The next finished load in linkWebView then wipes its
     * history, so back cannot return to a previous link or to the blank page close() left behind.
     */
    private boolean isClearLinkViewHistory = false;

    /**
     * JavaScript function name from the latest /purchase request. sendPurchaseResult invokes it
     * with the outcome.
     */
    private String purchaseCallback;

    // Safe Area
    private boolean savedDisplayCutout = false;
    /**
     * Safe-area data captured in onApplyWindowInsets and replayed to pages by callJSCutout.
     * savedDisplayCutout tells checkWindowInsets whether anything has been captured yet.
     */
    private int savedSafeInsetTop;
    private int savedSafeInsetBottom;
    private int savedSafeInsetLeft;
    private int savedSafeInsetRight;
    /**
     * Cutout rectangles that reach beyond the top or bottom inset band, in screen pixels. They are
     * sent as the area list of the cutout JSON.
     */
    private List<Rect> savedBoundingRect;
    /**
     * A Configuration orientation constant, for example 2 for landscape. It is sent as the
     * rotation field of the cutout JSON.
     */
    private int savedOrientation;

    /**
     * Bitmaps decoded for the image entry now shown, with their ImageViews. clearImageViewData
     * recycles the bitmaps and empties both lists.
     */
    private List<Bitmap> currentBitmap;
    private List<ImageView> currentImageView;

    /**
     * Set by onReceivedError for the link WebView and consumed by the next onPageFinished. Without
     * it that failure would be lost, because the link view has no slot in viewLoadErrorList.
     */
    private boolean isImageLinkWebViewError = false;
    /**
     * URLs whose last finished load failed. showCurrentView looks up a WebView's URL here to
     * choose between the error overlay and content when switching entries.
     */
    private List<String> errorPromotionUrlList;
    /**
     * Random id per entry, at the same index as promotionList. It is sent with that entry's open,
     * click and close logs and its purchase URI.
     */
    private List<String> trackingIdList;

    private FrameLayout webViewLayout;
    private ScrollView imageViewScrollView;
    private LinearLayout imageViewLayout;
    private FrameLayout linkWebViewFrame;
    private Button floatingBackButton;
    private LinearLayout titlebarLayout;
    private TextView titleTextView;
    private Button closeButton;
    private LinearLayout controllerLayout;
    private ImageButton backPressedButton;
    private ImageButton forwardButton;
    private ImageButton refreshButton;
    private ImageButton stopButton;
    private ImageButton browserButton;
    private ImageButton shareButton;
    private ProgressBar progressBar;
    private RelativeLayout checkBoxLayout;
    private CheckBox checkBox;
    private TextView doNotShowTodayTextView;

    /**
     * Shared by every promotion WebView and the link WebView. onCreate builds them before
     * createWebView and initPromotionViews attach them.
     */
    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;

    /**
     * Prepares the window, stores the arguments and sorts the promotions; resId is the dialog
     * theme handed to Dialog. No views exist until onCreate.
     */
    public PromotionDialog(Activity activity, int webViewLocation, int resId, List<JSONObject> promotionList, String gameUrl, String playerID, PromotionViewConfiguration configuration, UIView.UIViewListener uiViewListener) {
        super(activity, resId);

        // Window features must be requested before any content is set. Doing it here keeps it
        // ahead of setContentView in initViews.
        Window window = getWindow();
        if (null != window) {
            //타이틀 없이
            window.requestFeature(Window.FEATURE_NO_TITLE);
            //배경 투명하게
            //noinspection deprecation
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#b3000000")));
            // ADJUST_NOTHING keeps the layout from resizing or panning when the soft keyboard
            // opens over a form in a page.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }

        this.activity = activity;
        // Application context, used for the sku list, the advertising id, the device id and the
        // files directory.
        this.context = activity.getApplicationContext();
        this.uiViewListener = uiViewListener;
        this.gameUrl = gameUrl;
        this.webViewLocation = webViewLocation;
        this.playerID = playerID;
        this.configuration = configuration;

        // Compiled once; checkValidProtocol reuses it for every bracketed image link.
        protocolPattern = Pattern.compile("https{0,1}");

        // A value of 1 means no downsampling until checkHeapSize chooses otherwise.
        bitmapSamplingValue = 1;

        currentBitmap = new ArrayList<Bitmap>();
        currentImageView = new ArrayList<ImageView>();
        errorPromotionUrlList = new ArrayList<String>();
        viewList = new ArrayList<View>();
        trackingIdList = new ArrayList<String>();

        this.promotionList = promotionList;

        // Copies the host Activity's system UI flags to this dialog's window so the bars start out
        // in the same state. onWindowFocusChanged and the cutout checks reuse the same saved
        // value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            View decorView = activity.getWindow().getDecorView();
            systemUiVisibility = decorView.getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
        }
        // priority 순으로 정렬
        Collections.sort(this.promotionList, new PromotionPriorityCompare());
    }

    /**
     * Builds the UI in a fixed order. The clients come first because createWebView and
     * initPromotionViews attach them. linkWebView and fullScreenView exist before initViews so the
     * layout can adopt them. The locale is fixed before initViews reads localized strings. Views
     * are created before loading, because loadWebViews walks viewList.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requests hardware-accelerated drawing for this dialog window on Honeycomb and later,
        // where the flag exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Window window = getWindow();
            if (null != window) {
                window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        }

        initWebViewClient();
        initWebChromeClient();
        createWebView();
        modifyResourcesLocale();
        initViews();

        // Returns at once on Honeycomb and later; there, cookies are set per domain inside
        // initPromotionViews instead.
        setCookiesForGingerbread();

        // initPromotionViews 먼저 호출하고 loadWebViews 호출하는 순서 중요
        initPromotionViews();

        // Starts every web page now, so entries further down the queue are already loaded or
        // loading when reached.
        loadWebViews();

        // Reports that the popup opened, then records an attribution impression for the first
        // entry. That impression is sent only if the entry is a cross-promotion with an ad key and
        // a target game code.
        PromotionLog.showPopupView();
        sendAttributionOpenLog(getCurrentPromotion());
    }

    /**
     * The owner must forward the Activity's onResume here. Only the current promotion WebView, or
     * the link WebView while it is visible over an image entry, is resumed, the same view onPause
     * paused.
     */
    public void onResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            final View currentView = getCurrentView();
            if (null == currentView) {
                return;
            }

            if (currentView instanceof WebView) {
                Log.d(TAG, "webview onResume");

                final WebView webView = (WebView) currentView;
                webView.onResume();
            } else {
                if (isShowLinkWebView) {
                    if (null != linkWebView && linkWebView.getVisibility() == View.VISIBLE) {
                        Log.d(TAG, "linkWebView onResume");

                        linkWebView.onResume();
                    }
                }
            }
        }

    }

    /**
     * Pauses the same single view onResume would resume; preloaded WebViews for other entries are
     * left running.
     */
    public void onPause() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            final View currentView = getCurrentView();
            if (null == currentView) {
                return;
            }

            if (currentView instanceof WebView) {
                Log.d(TAG, "webview onPause");

                final WebView webView = (WebView) currentView;
                webView.onPause();
            } else {
                if (isShowLinkWebView) {
                    if (null != linkWebView && linkWebView.getVisibility() == View.VISIBLE) {
                        Log.d(TAG, "linkWebView onPause");

                        linkWebView.onPause();
                    }
                }
            }
        }
    }

    /**
     * initViews re-inflates the layout and copies visibility and enabled state from the old
     * widgets. The old bitmaps are recycled because the image layout showing them was replaced.
     * showCurrentView then reparents the current WebView into the new tree, or redraws the current
     * image entry.
     */
    public void onConfigurationChanged() {
        initViews();
        clearImageViewData();
        showCurrentView();
    }

    /**
     * Reapplies system UI flags each time the dialog gains focus, putting back flags that changed
     * while another window had focus. NONE restores the flags copied from the Activity. USE forces
     * immersive sticky full screen on KitKat and later. Any other mode leaves the flags alone.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (!hasFocus) {
                return;
            }

            // A null configuration behaves like NONE, mirroring the Activity's flags.
            PromotionViewConfiguration.ImmersiveMode immersiveMode = configuration == null ? PromotionViewConfiguration.ImmersiveMode.NONE : configuration.getUseImmersiveSticky();

            if (immersiveMode == PromotionViewConfiguration.ImmersiveMode.NONE) {
                Window window = getWindow();
                if (null != window) {
                    View decorView = window.getDecorView();

                    if (null != decorView) {
                        decorView.setSystemUiVisibility(systemUiVisibility);
                    }
                }
            } else if (immersiveMode == PromotionViewConfiguration.ImmersiveMode.USE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Window window = getWindow();
                if (null != window) {
                    View decorView = window.getDecorView();

                    if (null != decorView) {
                        decorView.setSystemUiVisibility(
                                  View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        );
                    }
                }
            }
        }
    }

    /**
     * Tears down in order: pages are replaced by about:blank so their scripts stop, views are
     * detached from the content tree, then every promotion WebView and the link WebView are
     * destroyed. viewList still holds WebViews that closeCurrentView already removed, so those are
     * destroyed here too. Nulling the fields makes the later null checks skip the destroyed views.
     */
    @Override
    public void dismiss() {
        if (null != linkWebView) {
            linkWebView.loadUrl("about:blank");
        }

        final View currentView = getCurrentView();
        if (null != currentView && currentView instanceof WebView) {
            final WebView webView = (WebView) currentView;
            webView.loadUrl("about:blank");
        }

        if (null != mainView) {
            ViewGroup viewGroup = (ViewGroup) mainView;
            viewGroup.removeAllViews();
        }

        if (null != viewList) {
            for (View view : viewList) {
                if (view instanceof WebView) {
                    ((WebView) view).destroy();
                }
            }
        }

        if (null != linkWebView) {
            linkWebView.destroy();
        }

        linkWebView = null;
        fullScreenView = null;

        super.dismiss();
    }

    /**
     * The back key never walks WebView history. It logs close code 1, the same as the close
     * button, then moves to the next entry or ends the dialog.
     */
    @Override
    public void onBackPressed() {
        sendWebViewCloseLog(1);
        close();
    }

    /**
     * Notifies the listener and dismisses at once. It skips the remaining entries and the
     * do-not-show-today save; close() calls it for the last entry, and app.event.manager deep
     * links call it directly.
     */
    public void closeAll() {
        if (null != uiViewListener) {
            uiViewListener.onClosed();
        }

        dismiss();
    }

    /**
     * Hides the current entry and returns true when the dialog is finished, false when it moved
     * on. With three entries, at currentIndex 0 or 1 it saves do-not-show-today and calls
     * showNextWebView. At index 2, 2 >= 3 - 1 holds, so it saves, fires onClosed once and
     * dismisses. A repeat call at the end skips that body because closeCallbackOnceFlag is set,
     * and still returns true.
     */
    public boolean close() {
        // An open link page is hidden and blanked first, and its flags are reset, so the next
        // entry starts without it.
        if (null != linkWebViewFrame) {
            linkWebViewFrame.setVisibility(View.GONE);
            isShowLinkWebView = false;
            isClearLinkViewHistory = false;

            if (null != linkWebView) {
                linkWebView.loadUrl("about:blank");
            }
        }

        if (null != imageViewScrollView) {
            imageViewScrollView.smoothScrollTo(0, 0);
        }
        // Bitmaps are recycled here. The views showing them are removed next, by closeCurrentView
        // when advancing or by dismiss when finishing.
        clearImageViewData();

        // Captured before the index moves, so the do-not-show-today record refers to the entry
        // being closed.
        final JSONObject currentPromotion = getCurrentPromotion();

        final View currentView = getCurrentView();
        if (null != currentView && currentView instanceof WebView) {
            final WebView webView = (WebView) currentView;
            webView.loadUrl("about:blank");
        }

        // The scroll hint belongs to the entry being closed.
        setDownUiVisibility(View.GONE);

        // A null list, or an index at or past the last entry, means nothing is left. An empty list
        // gives size - 1 = -1, so any index ends the dialog.
        if (null == promotionList || currentIndex >= promotionList.size() - 1) { // 남은 PopUp이 없을때
            if (!closeCallbackOnceFlag) {
                // do not show today. 처리
                processDoNotShowToday(currentPromotion);

                closeAll();

                Log.d(TAG, "WebViewPopup closed");
                closeCallbackOnceFlag = true;

                // Resets the shared Promotion in-progress flag, which the app.event.manager path
                // also clears.
                Promotion.getInstance().setIsCalledPromotion(false);

                return true;
            }
        } else { // 다음 PopUp이 있을때
            // do not show today.
            processDoNotShowToday(currentPromotion);
            showNextWebView();
            return false;
        }

        return true;
    }

    /**
     * Returns the entry at currentIndex, or null once the index is past the list; callers treat
     * null as nothing to show.
     */
    private JSONObject getCurrentPromotion() {
        if (null != promotionList && promotionList.size() > currentIndex) {
            return promotionList.get(currentIndex);
        }

        return null;
    }

    /**
     * Returns the view at currentIndex or null. For an image entry this is the shared
     * imageViewLayout, so callers test instanceof WebView to tell the two kinds apart.
     */
    private View getCurrentView() {
        if (null != viewList && viewList.size() > currentIndex) {
            return viewList.get(currentIndex);
        }

        return null;
    }

    /**
     * Builds the per-entry views and shows the first entry. The loop walks the sorted list
     * backwards and inserts each view, state and tracking id at position 0, so all three lists end
     * up in promotionList order. For types [1, 0, 2]: i=2 gives [wv2], i=1 gives [image, wv2], i=0
     * gives [wv0, image, wv2]. Type 0 entries share imageViewLayout; every other type gets its own
     * hidden WebView in webViewLayout.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initPromotionViews() {
        viewList = new ArrayList<View>();

        if (null != promotionList) {
            for (int i = promotionList.size() - 1; i >= 0; i--) {
                JSONObject object = promotionList.get(i);
                // Compares the raw string, so a missing webViewTypeCd yields an empty string and
                // is treated as a web entry.
                if (!object.optString("webViewTypeCd").equals("0")) {
                    final WebView webView = new WebView(activity);
                    webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    WebSettings webSettings = webView.getSettings();
                    // Scripts must run because the code later injects javascript: URLs into these
                    // pages: callbacks, sessionStorage writes and setCutout calls.
                    webSettings.setJavaScriptEnabled(true);
                    //JavaScript의 window.open허용 여부 설정
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        // Multiple-window support, which routes window.open to onCreateWindow, is
                        // turned on only below Lollipop.
                        webSettings.setSupportMultipleWindows(true);
                    }else{
                        webSettings.setSupportMultipleWindows(false);
                    }
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        // Fixes text zoom at 100 percent so the system font-size setting does not
                        // scale page text.
                        webSettings.setTextZoom(100);
                    }

                    // UserAgent 셋팅
                    String commonWebViewVersion = PromotionDataManager.getCommonWebViewVersion(activity.getApplicationContext());
                    // The WebView default user agent gets the CommonWebView version from
                    // PromotionDataManager and a fixed Promotion token appended.
                    String userAgent = webSettings.getUserAgentString()
                            + " CommonWebView/" + commonWebViewVersion
                            + " Promotion/2.1.3.4007.1";
                    Log.i(TAG, "UserAgent: " + userAgent);
                    webSettings.setUserAgentString(userAgent);
                    //localStorage 셋팅
                    webSettings.setDomStorageEnabled(true);

                    webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                    // Every WebView shares the same two clients. Those callbacks tell views apart
                    // with getIndex and comparisons against getCurrentView.
                    webView.setWebViewClient(webViewClient);
                    webView.setWebChromeClient(webChromeClient);

                    // Each WebView is attached now so loadWebViews can start all pages at once.
                    // Each stays GONE until it becomes the current entry.
                    webViewLayout.addView(webView);
                    viewList.add(0, webView);
                    viewLoadErrorList.add(0, ViewState.None);
                    // A random UUID with hyphens removed and upper-cased, 32 hex characters, made
                    // once per entry and reused for all of that entry's logs.
                    trackingIdList.add(0, UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH));

                    String url = object.optString("fileUrl");

                    SessionImpl session = SessionImpl.getInstance();
                    Map<String, String> map = session.getZalvovanSDeviceInfo();
                    map.put("NMGameToken", session.getGameToken());
                    Context context = ActivityManager.getInstance().getApplicationContext();

                    String domain = getDomain(url);
                    Log.v(TAG, "set cookie " + domain);

                    CookieHelper.setCookies(context, domain, map);

                    // Hidden until this entry is shown, even while its page preloads.
                    webView.setVisibility(View.GONE);
                } else {
                    // Image entries have no view of their own. The same imageViewLayout object
                    // sits at each such index and is refilled from that entry's HTML file when it
                    // becomes current.
                    viewList.add(0, imageViewLayout);
                    viewLoadErrorList.add(0, ViewState.None);
                    trackingIdList.add(0, UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH));
                }
            }
        }

        // Shows the first entry. The branches mirror showCurrentView without the error-URL lookup,
        // since nothing has finished loading yet.
        View currentView = getCurrentView();
        if (null == currentView) {
            return;
        }

        if (currentView instanceof WebView) {
            isErrorViewEnable = true;
            currentView.setVisibility(View.VISIBLE);
            if (null != webViewLayout) {
                if (webViewLayout.getVisibility() != View.VISIBLE) {
                    webViewLayout.setVisibility(View.VISIBLE);
                }
            }

            if (null != imageViewScrollView) {
                if (imageViewScrollView.getVisibility() != View.GONE) {
                    imageViewScrollView.setVisibility(View.GONE);
                }
            }

            final WebView webView = (WebView) currentView;

            // Enables the controls and syncs them with the page's history, then sends the open log
            // for a first web entry. Image entries send theirs from setImageViewData once their
            // images are laid out.
            setControllerBar(true);
            setBackForward(webView);
            setFloatingBack(webView);
            setRefresh();
            sendWebViewOpenLog();
        } else {
            isErrorViewEnable = false;
            JSONObject object = getCurrentPromotion();
            // The stored HTML for an image entry is looked up by the last path segment of its
            // fileUrl.
            String fileData = PromotionDataManager.getFileData(activity,
                    getFileNameFromUrl(object));
            setImageViewData(fileData, imageViewLayout);

            if (null != webViewLayout) {
                if (webViewLayout.getVisibility() != View.GONE) {
                    webViewLayout.setVisibility(View.GONE);
                }
            }

            if (null != imageViewScrollView) {
                if (imageViewScrollView.getVisibility() != View.VISIBLE) {
                    imageViewScrollView.setVisibility(View.VISIBLE);
                }
            }

            // Image entries show a fixed title and disabled web controls unless a link page is
            // already open.
            if (!isShowLinkWebView) {
                setTitleZalvovanText();

                setControllerBar(false);
            }
        }

        // The progress bar starts hidden; onPageStarted shows it for the page on screen.
        if (null != progressBar && progressBar.getVisibility() != View.GONE) {
            progressBar.setVisibility(View.GONE);
        }

        // mainView may have been hidden by an error overlay in an earlier inflation, so it is
        // shown explicitly.
        if (null != mainView && mainView.getVisibility() != View.VISIBLE) {
            mainView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Detaches the current view, advances currentIndex and shows the new entry, then resets
     * per-entry controls. The checkbox is unchecked, its row follows the new entry's
     * todayEnableFlag, and the floating back button is hidden after showCurrentView has set it.
     */
    private void showNextWebView() {
        Log.d(TAG, "WebViewPopup " + currentIndex + "'s popUp closed");

        closeCurrentView();
        currentIndex++;

        showCurrentView();

        JSONObject currentPromotion = getCurrentPromotion();
        // Attribution impression for the new entry. It returns early unless the entry has an ad
        // key and a target game code.
        sendAttributionOpenLog(currentPromotion);

        if (null != checkBox) {
            checkBox.setChecked(false);
        }
        if (currentPromotion != null) {
            if (null != checkBoxLayout) {
                if (TextUtils.equals(currentPromotion.optString("todayEnableFlag", "N"), "Y")) {
                    checkBoxLayout.setVisibility(View.VISIBLE);
                } else {
                    checkBoxLayout.setVisibility(View.GONE);
                }
            }

            if (null != floatingBackButton) {
                floatingBackButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A WebView is hidden and removed from its parent but kept in viewList, so dismiss can destroy
     * it later. For an image entry the shared imageViewLayout is only emptied, because later image
     * entries reuse it.
     */
    private void closeCurrentView() {
        final View currentView = getCurrentView();
        if (null == currentView) {
            return;
        }

        if (currentView instanceof WebView) {
            currentView.setVisibility(View.GONE);

            if (null != currentView.getParent()) {
                FrameLayout frameLayout = (FrameLayout) currentView.getParent();
                frameLayout.removeView(currentView);
            }

        } else {
            ViewGroup viewGroup = (ViewGroup) currentView;
            viewGroup.removeAllViews();
        }
    }

    /**
     * Makes the entry at currentIndex visible and syncs everything around it. For a WebView it
     * picks the error overlay or the content by looking up the view's URL in
     * errorPromotionUrlList. It moves the view into the current webViewLayout if it still sits in
     * a replaced layout, and replays the scroll hint for a page that already loaded. For an image
     * entry it rebuilds the images, and if a link page is open it repeats the error check for
     * linkWebView.
     */
    private void showCurrentView() {
        View currentView = getCurrentView();
        if (null == currentView) {
            return;
        }

        if (currentView instanceof WebView) {
            isErrorViewEnable = true;

            if (null != imageViewScrollView) {
                if (imageViewScrollView.getVisibility() != View.GONE) {
                    imageViewScrollView.setVisibility(View.GONE);
                }
            }

            final WebView webView = (WebView) currentView;
            // getUrl gives the page the view holds. A preloaded page that failed is recognised
            // because onPageFinished recorded that same URL.
            String webViewUrl = webView.getUrl();

            boolean isError = false;
            if (null != errorPromotionUrlList) {
                for (String errorUrl : errorPromotionUrlList) {
                    Log.v(TAG, "errorUrl : " + errorUrl);
                    Log.v(TAG, "url : " + webViewUrl);
                    if (!TextUtils.isEmpty(webViewUrl) && webViewUrl.equals(errorUrl)) {
                        isError = true;
                        break;
                    }
                }
            }

            Log.v(TAG, "isError : " + isError);

            // The error branch hides the content and title and shows the overlay; tapping the
            // overlay reloads the page.
            if (isError) {
                if (null != mainView) {
                    if (mainView.getVisibility() != View.GONE) {
                        mainView.setVisibility(View.GONE);
                    }
                }

                if (null != webViewLayout) {
                    if (webViewLayout.getVisibility() != View.GONE) {
                        webViewLayout.setVisibility(View.GONE);
                    }
                }

                if (null != errorView) {
                    if (errorView.getVisibility() != View.VISIBLE) {
                        errorView.setVisibility(View.VISIBLE);
                    }
                }

                if (null != titleTextView) {
                    if (titleTextView.getVisibility() != View.INVISIBLE) {
                        titleTextView.setVisibility(View.INVISIBLE);
                    }
                }

                // After onConfigurationChanged this WebView is still a child of the layout that
                // setContentView discarded. Moving it into the new webViewLayout makes it appear.
                // Only the entry being shown is moved; the others move when their turn comes.
                if (null != currentView.getParent()
                        && null != webViewLayout
                        && currentView.getParent() != webViewLayout) {
                    ((FrameLayout) currentView.getParent()).removeView(currentView);

                    webViewLayout.addView(currentView);
                }

            } else {
                if (null != mainView) {
                    if (mainView.getVisibility() != View.VISIBLE) {
                        mainView.setVisibility(View.VISIBLE);
                    }
                }

                if (null != webViewLayout) {
                    if (webViewLayout.getVisibility() != View.VISIBLE) {
                        webViewLayout.setVisibility(View.VISIBLE);
                    }
                }

                if (null != errorView) {
                    if (errorView.getVisibility() != View.GONE) {
                        errorView.setVisibility(View.GONE);
                    }
                }

                if (null != titleTextView) {
                    if (titleTextView.getVisibility() != View.VISIBLE) {
                        titleTextView.setVisibility(View.VISIBLE);
                    }
                }

                if (null != currentView.getParent()
                        && null != webViewLayout
                        && currentView.getParent() != webViewLayout) {
                    ((FrameLayout) currentView.getParent()).removeView(currentView);

                    webViewLayout.addView(currentView);
                }
            }

            // Preloaded WebViews were kept GONE, so the one becoming current is made visible here
            // in both branches.
            currentView.setVisibility(View.VISIBLE);

            // The scroll hint and the KitKat call are replayed only for a page that already
            // finished successfully. A page still loading gets them from onPageFinished instead.
            if (null != viewLoadErrorList) {
                ViewState viewState = viewLoadErrorList.get(currentIndex);
                if (ViewState.LoadSuccess == viewState) {
                    JSONObject object = getCurrentPromotion();

                    // Type 3 entries get no scroll hint.
                    int webViewTypeCd = object.optInt("webViewTypeCd", -1);

                    if (webViewTypeCd != 3) {
                        //webViewTypeCd가 3인 경우 DownUi Animation 안띄우게...
                        setDownUiVisibility(View.VISIBLE);
                    }

                    // On KitKat only, a type 3 page still showing its original fileUrl has its
                    // callLoadDeeplink function invoked. The URL comparison ignores case.
                    if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT
                            && webViewTypeCd == 3
                            && object.optString("fileUrl").equalsIgnoreCase(webViewUrl)) {
                        Log.d(TAG, "call callLoadDeeplink() for KITKAT");
                        webView.loadUrl("javascript:callLoadDeeplink()");
                    }

                }
            }

            if (null != titleTextView) {
                String title = webView.getTitle();
                if (TextUtils.isEmpty(title) || title.contains("://") || title.length() > 50) {
                    title = "";
                }

                titleTextView.setText(title);
            }

            // Controls are enabled and synced to this page's history, and the open log is sent
            // each time a web entry becomes current.
            setControllerBar(true);
            setBackForward(webView);
            setFloatingBack(webView);
            setRefresh();

            sendWebViewOpenLog();
        } else {

            if (null != imageViewScrollView) {
                if (imageViewScrollView.getVisibility() != View.VISIBLE) {
                    imageViewScrollView.setVisibility(View.VISIBLE);
                }
            }

            if (null != webViewLayout) {
                if (webViewLayout.getVisibility() != View.GONE) {
                    webViewLayout.setVisibility(View.GONE);
                }
            }

            if (null != errorView) {
                if (errorView.getVisibility() != View.GONE) {
                    errorView.setVisibility(View.GONE);
                }
            }

            if (null != titleTextView) {
                if (titleTextView.getVisibility() != View.VISIBLE) {
                    titleTextView.setVisibility(View.VISIBLE);
                }
            }

            // May close the entry if its stored HTML is missing; close() then advances or ends the
            // dialog.
            setImageLayout();

            // Without a link page, image entries get the fixed title and disabled controls. With
            // one, the controls keep acting on linkWebView and its error state is checked again.
            if (!isShowLinkWebView) {
                setTitleZalvovanText();

                setControllerBar(false);
            } else {
                if (null != linkWebView && linkWebView.getVisibility() == View.VISIBLE) {
                    isErrorViewEnable = true;

                    String webViewUrl = linkWebView.getUrl();

                    boolean isError = false;
                    if (null != errorPromotionUrlList) {
                        for (String errorUrl : errorPromotionUrlList) {
                            Log.v(TAG, "errorUrl : " + errorUrl);
                            Log.v(TAG, "linkWebView url : " + webViewUrl);
                            if (!TextUtils.isEmpty(webViewUrl) && webViewUrl.equals(errorUrl)) {
                                isError = true;
                                break;
                            }
                        }
                    }

                    if (isError) {
                        if (null != mainView) {
                            if (mainView.getVisibility() != View.GONE) {
                                mainView.setVisibility(View.GONE);
                            }
                        }

                        if (null != errorView) {
                            if (errorView.getVisibility() != View.VISIBLE) {
                                errorView.setVisibility(View.VISIBLE);
                            }
                        }

                        if (null != titleTextView) {
                            if (titleTextView.getVisibility() != View.INVISIBLE) {
                                titleTextView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reloads the current image entry's stored HTML into imageViewLayout. A non-image entry, or an
     * empty or missing HTML file, closes the entry instead, which advances to the next one or ends
     * the dialog.
     */
    private void setImageLayout() {
        final JSONObject currentPromotion = getCurrentPromotion();
        if (null == currentPromotion) return;

        if (!currentPromotion.optString("webViewTypeCd").equals("0")) {
            close();
            return;
        }

        final String fileData = PromotionDataManager.getFileData(activity, getFileNameFromUrl(currentPromotion));

        if (TextUtils.isEmpty(fileData)) {
            close();
            return;
        }

        isErrorViewEnable = false;

        setImageViewData(fileData, imageViewLayout);
    }

    /**
     * Enables or disables only the controller buttons the configuration turns on; browser and
     * share keep what initController set. Refresh and stop switch together because one replaces
     * the other during loading.
     */
    private void setControllerBar(boolean enable) {
        if (null != configuration) {
            if (configuration.isUseControllerBar()) {
                if (configuration.getControllerBarConfiguration().isUseBack()) {
                    if (null != backPressedButton) {
                        backPressedButton.setEnabled(enable);
                    }
                }

                if (configuration.getControllerBarConfiguration().isUseForward()) {
                    if (null != forwardButton) {
                        forwardButton.setEnabled(enable);
                    }
                }

                if (configuration.getControllerBarConfiguration().isUseRefresh()) {
                    if (null != refreshButton) {
                        refreshButton.setEnabled(enable);
                    }

                    if (null != stopButton) {
                        stopButton.setEnabled(enable);
                    }
                }
            }
        }
    }

    /**
     * Used for image entries. With a title bar configured it shows the bar with a fixed title;
     * otherwise it hides both bar and text.
     */
    private void setTitleZalvovanText() {
        if (null != configuration && configuration.isUseTitleBar()) {
            if (null != titlebarLayout && null != titleTextView) {
                titlebarLayout.setVisibility(View.VISIBLE);
                titleTextView.setVisibility(View.VISIBLE);

                titleTextView.setText("Zalvovan");
            }
        } else {
            if (null != titlebarLayout && null != titleTextView) {
                titlebarLayout.setVisibility(View.GONE);
                titleTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replays cached cutout data to a page that just finished loading, on Android P and later. It
     * does nothing in the dimmed layout, when the Activity was not laid out full screen, or before
     * onApplyWindowInsets has stored any cutout.
     */
    private void checkWindowInsets() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (configuration != null && configuration.isUseDim()) {
                Log.d(TAG, "checkWindowInsets : useDim true");
                return;
            }

            // Full screen here means the flags copied from the Activity include LAYOUT_FULLSCREEN.
            boolean isFullScreenMode = (systemUiVisibility & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
            if (!isFullScreenMode) {
                Log.d(TAG, "checkWindowInsets : not FullScreenMode");
                return;
            }

            if (!savedDisplayCutout) {
                Log.d(TAG, "checkWindowInsets : savedDisplayCutout is null");
                return;
            }

            callJSCutout();
        }
    }

    /**
     * System UI flags copied from the Activity's decor view in the constructor. They are reapplied
     * on focus and used to decide whether safe-area handling applies.
     */
    private int systemUiVisibility;

    /**
     * Registers, on Android P and later, a listener on linkWebView that turns display cutout
     * insets into margins for the safe-area frame and chrome, saves them, and pushes them to the
     * pages. Only the full-screen, non-dimmed case is adjusted, and the insets are always returned
     * unchanged. It must run after linkWebView is created.
     */
    @SuppressLint("NewApi")
    private void setOnApplyWindowInsetsListener() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            Log.d(TAG, "setOnApplyWindowInsetsListener");

            linkWebView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    if (configuration != null && configuration.isUseDim()) {
                        Log.d(TAG, "onApplyWindowInsets : useDim true");
                        return insets;
                    }

                    // Safe Area는 전체화면모드에서만 사용한다.
                    boolean isFullScreenMode = (systemUiVisibility & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
                    if (!isFullScreenMode) {
                        Log.d(TAG, "onApplyWindowInsets : not FullScreenMode");
                        return insets;
                    }


                    DisplayCutout displayCutout = null;
                    if (insets != null) {
                        displayCutout = insets.getDisplayCutout();
                        if (displayCutout != null) {

                            // Safe insets are pixel distances from each screen edge that keep
                            // content clear of the cutout.
                            int topInset = displayCutout.getSafeInsetTop();
                            int bottomInset = displayCutout.getSafeInsetBottom();
                            int leftInset = displayCutout.getSafeInsetLeft();
                            int rightInset = displayCutout.getSafeInsetRight();

                            Log.d(TAG, "safeInsets(original): "
                                    + leftInset + ", "
                                    + topInset + ", "
                                    + rightInset + ", "
                                    + bottomInset
                            );

                            //nm_promotion_safe_area FrameLayout의 레이아웃 위치를 변경한다
                            FrameLayout safeAreaLayout = (FrameLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_safe_area"));
                            // Top and bottom insets become margins of the safe-area frame; the
                            // side insets are applied to individual controls below.
                            if (safeAreaLayout != null) {
                                FrameLayout.LayoutParams safeAreaLayoutParams = (FrameLayout.LayoutParams) safeAreaLayout.getLayoutParams();
                                safeAreaLayoutParams.topMargin = topInset;
                                safeAreaLayoutParams.bottomMargin = bottomInset;

                                safeAreaLayout.setLayoutParams(safeAreaLayoutParams);
                            }

                            // The close button moves in from the right edge by the right inset.
                            if (closeButton != null) {
                                FrameLayout.LayoutParams closeButtonLayoutParams = (FrameLayout.LayoutParams) closeButton.getLayoutParams();
                                closeButtonLayoutParams.rightMargin = rightInset;
                                closeButton.setLayoutParams(closeButtonLayoutParams);
                            }

                            // Title margins are the base from Utils.dpToPixel(50) plus the
                            // matching side inset, so the title clears both the side buttons and
                            // the cutout.
                            if (configuration != null && configuration.isUseTitleBar() && titleTextView != null) {
                                LinearLayout.LayoutParams titleLayoutParams = (LinearLayout.LayoutParams)titleTextView.getLayoutParams();
                                titleLayoutParams.leftMargin = Utils.dpToPixel(50.0f, getContext()) + leftInset;
                                titleLayoutParams.rightMargin = Utils.dpToPixel(50.0f, getContext()) + rightInset;
                                titleTextView.setLayoutParams(titleLayoutParams);
                            }

                            // The floating back button and the checkbox row shift right by the
                            // left inset on top of their base margins.
                            if (configuration != null && configuration.isUseFloatingBackButton()&& floatingBackButton != null) {
                                LinearLayout.LayoutParams floatingBackButtonLayoutParams = (LinearLayout.LayoutParams) floatingBackButton.getLayoutParams();
                                floatingBackButtonLayoutParams.leftMargin = Utils.dpToPixel(18.0f, getContext()) + leftInset;
                                floatingBackButton.setLayoutParams(floatingBackButtonLayoutParams);
                            }

                            if (checkBoxLayout != null) {
                                LinearLayout.LayoutParams checkBoxLayoutLayoutParams = (LinearLayout.LayoutParams) checkBoxLayout.getLayoutParams();
                                checkBoxLayoutLayoutParams.leftMargin = Utils.dpToPixel(5.0f, getContext()) + leftInset;
                                checkBoxLayout.setLayoutParams(checkBoxLayoutLayoutParams);
                            }

                            // The controller bar is padded on both sides instead of given margins,
                            // so its background still spans the full width.
                            if (configuration != null && configuration.isUseControllerBar() && controllerLayout != null) {
                                controllerLayout.setPadding(leftInset, 0, rightInset, 0);
                            }

                            // Cached for checkWindowInsets, which replays them after later page
                            // loads.
                            savedSafeInsetTop = topInset;
                            savedSafeInsetBottom = bottomInset;
                            savedSafeInsetLeft = leftInset;
                            savedSafeInsetRight = rightInset;
                            savedDisplayCutout = true;
                            savedBoundingRect = new ArrayList<Rect>();

                            // Keeps only rects that reach beyond the inset band. With topInset 80,
                            // a rect whose bottom is 80 is skipped because 80 < 80 fails, while
                            // one with bottom 96 is kept. With bottomInset 90 on a 2400 px tall
                            // screen, a rect is kept only if its top is above 2310. An inset of 0
                            // disables that side's test, so with only side insets every rect is
                            // kept.
                            List<Rect> boundingRects = displayCutout.getBoundingRects();
                            if (boundingRects != null && boundingRects.size() > 0) {
                                DisplayMetrics metrics = new DisplayMetrics();
                                // getRealMetrics gives the full display height including system
                                // bars, the same coordinate space as the bounding rects.
                                activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

                                for (Rect rect : boundingRects) {

                                    if (topInset != 0 && !(topInset < rect.bottom)) {
                                        Log.d(TAG, "skip top bounding rect");
                                        continue;
                                    }

                                    if (bottomInset != 0 && !(metrics.heightPixels - bottomInset > rect.top)) {
                                        Log.d(TAG, "skip bottom bounding rect");
                                        continue;
                                    }

                                    savedBoundingRect.add(rect);
                                }
                            }

                            // Saved with the insets, so the rotation sent to pages matches when
                            // the insets were measured.
                            savedOrientation = activity.getResources().getConfiguration().orientation;

                            callJSCutout();
                        } else {
                            Log.d(TAG, "onApplyWindowInsets : displayCutout is null");
                        }
                    } else {
                        Log.d(TAG, "onApplyWindowInsets : WindowInsets is null");
                    }
                    return insets;
                }
            });
        }
    }

    /**
     * Asks the current promotion WebView, and the link WebView when visible, whether the page
     * defines setCutout. Only if it does, the page's setCutout is called with getJsonString. Both
     * checks are asynchronous and independent. evaluateJavascript needs KitKat.
     */
    private void callJSCutout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final View currentView = getCurrentView();
            if (null == currentView) {
                Log.w(TAG, "callJSCutout : current view is null");
                return;
            }
            if (currentView instanceof WebView) {
                final WebView webView = (WebView) currentView;
                webView.evaluateJavascript("typeof setCutout", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // evaluateJavascript returns the result JSON-encoded, so a defined
                        // function yields function wrapped in double quotes, which is what this
                        // compares against.
                        if (!TextUtils.isEmpty(value) && value.equalsIgnoreCase("\"function\"")) {
                            if (null != webView) {
                                webView.evaluateJavascript("setCutout(" + getJsonString() + ")", null);
                            }
                        } else {
                            Log.d(TAG, "not defined Cutout function");
                        }
                    }
                });
            }
            if (isShowLinkWebView) {
                if (null != linkWebView && linkWebView.getVisibility() == View.VISIBLE) {
                    linkWebView.evaluateJavascript("typeof setCutout", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            if (!TextUtils.isEmpty(value) && value.equalsIgnoreCase("\"function\"")) {
                                if (null != linkWebView) {
                                    linkWebView.evaluateJavascript("setCutout(" + getJsonString() + ")", null);
                                }
                            } else {
                                Log.d(TAG, "not defined Cutout function");
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Divides by the system display density and truncates. 88 px at density 2.75 gives 32; 100 px
     * at 2.75 gives 36.36, so 36.
     */
    private int pixelToDp(int pixel) {
        return (int)(pixel / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Builds the object passed to setCutout: rotation as a string, margin as CSS shorthand (top
     * right bottom left) with only the side insets filled in, and one area string per saved rect,
     * all in dp. Example at density 2, landscape, left inset 64 px, one rect (left 0, top 300,
     * right 64, bottom 500): rotation 2, margin 0px 0px 0px 32px, area [150px 32px 250px 0px].
     */
    private String getJsonString() {
        JSONObject jsonRect = new JSONObject();
        try {
            jsonRect.put("rotation", String.valueOf(savedOrientation));

            jsonRect.put("margin", "0px"
                    + " " + pixelToDp(savedSafeInsetRight) + "px"
                    + " 0px" + " "
                    + pixelToDp(savedSafeInsetLeft) + "px"
            );

            JSONArray jsonArray = new JSONArray();
            if (savedBoundingRect != null && savedBoundingRect.size() > 0) {
                for (Rect rect : savedBoundingRect) {

                    jsonArray.put(pixelToDp(rect.top) + "px"
                            + " " + pixelToDp(rect.right) + "px"
                            + " " + pixelToDp(rect.bottom) + "px"
                            + " " + pixelToDp(rect.left) + "px"
                    );
                }
            }

            jsonRect.put("area", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String jsonString = jsonRect.toString();
        Log.d(TAG, "Cutout JsonString : " + jsonString);

        return jsonString;
    }

    /**
     * Creates the link WebView with the same settings as promotion WebViews, plus a black
     * full-screen container for HTML video. Both are built once per dialog and reattached by
     * initViews after each inflation; at this point neither is in the layout.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void createWebView() {
        linkWebView = new WebView(activity);

        LinearLayout.LayoutParams linkWebViewParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linkWebView.setLayoutParams(linkWebViewParam);

        WebSettings webSettings = linkWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //JavaScript의 window.open허용 여부 설정
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setSupportMultipleWindows(true);
        }else{
            webSettings.setSupportMultipleWindows(false);
        }

        // UserAgent 셋팅
        String commonWebViewVersion = PromotionDataManager.getCommonWebViewVersion(activity.getApplicationContext());
        String userAgent = webSettings.getUserAgentString()
                + " CommonWebView/" + commonWebViewVersion
                + " Promotion/2.1.3.4007.1";
        Log.i(TAG, "UserAgent: " + userAgent);
        webSettings.setUserAgentString(userAgent);
        //localStorage 셋팅
        webSettings.setDomStorageEnabled(true);

        linkWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        linkWebView.setWebViewClient(webViewClient);
        linkWebView.setWebChromeClient(webChromeClient);

        // Needs linkWebView to exist, so it follows its creation.
        setOnApplyWindowInsetsListener();

        // Clickable and focusable, so touches on the full-screen layer are consumed instead of
        // reaching the views underneath.
        fullScreenView = new FrameLayout(activity);
        FrameLayout.LayoutParams fullScreenViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fullScreenView.setLayoutParams(fullScreenViewParams);
        fullScreenView.setBackgroundColor(Color.BLACK);
        fullScreenView.setVisibility(View.GONE);
        fullScreenView.setClickable(true);
        fullScreenView.setFocusable(true);
    }

    /**
     * Makes resources follow Locale.getDefault when the app's Configuration reports a different
     * locale, and prepares resourceContext for localized strings. The local configuration here
     * shadows the PromotionViewConfiguration field. Example: default ko_KR and configuration en_US
     * differ, so the configuration becomes ko_KR and is applied to the base context's resources.
     */
    @SuppressWarnings("deprecation")
    private void modifyResourcesLocale() {
        // Configuration locale값이 Default locale값과 다를 경우 Default locale값을 적용한다.
        Locale defaultLocale = Locale.getDefault();
        if (null == defaultLocale) {
            Log.w(TAG, "Locale.getDefault() is null");
            return;
        }

        Configuration configuration = activity.getApplicationContext().getResources().getConfiguration();
        if (null == configuration) {
            Log.w(TAG, "android.content.res.Configuration is null");
            return;
        }

        Locale currentLocale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = configuration.getLocales();
            // On N and later, the first entry of the locale list is the primary locale. An empty
            // list leaves currentLocaleString empty, which differs from any non-empty default and
            // so triggers the update.
            if (localeList.size() > 0) {
                currentLocale = localeList.get(0);
            }
        } else {
            currentLocale = configuration.locale;
        }

        String currentLocaleString = (null == currentLocale) ? "" : currentLocale.toString();
        Log.d(TAG, "Locale.getDefault(): " + defaultLocale.toString() + ", Configuration.locale: " + currentLocaleString);

        if (!defaultLocale.toString().equals(currentLocaleString)) {
            Log.d(TAG, "Set Default Locale.");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList localeList = new LocaleList(defaultLocale);
                configuration.setLocales(localeList);
            } else {
                configuration.locale = defaultLocale;
            }
            // Updates the base context's resources in place, using the Activity's display metrics,
            // so later string lookups through it use the default locale.
            activity.getBaseContext().getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
        }

        // On N_MR1 and later, a configuration context built from the adjusted configuration is
        // used instead of the base context.
        resourceContext = activity.getBaseContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            resourceContext = activity.getBaseContext().createConfigurationContext(configuration);
        }
    }

    /**
     * Inflates the dimmed or plain layout and rebinds every widget field. It is called from
     * onCreate and onConfigurationChanged. On the second call most init methods copy visibility,
     * enabled state or text from the previous widget before replacing the field, so a rotation
     * keeps the screen as it was. initTitleBar runs before initProgressBar, which reads the
     * title's height.
     */
    private void initViews() {
        if (null != configuration && configuration.isUseDim()) {
            setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_promotion_v2_dimmed_view"));
        } else {
            setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_promotion_v2_view"));
        }

        initMainView();
        initCloseButton();
        initTitleBar();
        initStorkeView();
        initFloatingBack();
        initErrorView();

        initWebViewLayout();
        initImageViewScrollView();
        initImageViewLayout();
        initLinkWebView();

        initController();
        initProgressBar();
        initCheckBoxLayout();
        initCheckBox();
        initDoNotShowTodayTextView();
    }

    /**
     * Only rebinds; a missing id leaves mainView null, and later code checks for that.
     */
    private void initMainView() {
        mainView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_layout"));
        if (null == mainView) {
            Log.w(TAG, "nm_promotion_v2_layout is not found. nm_promotion_v2_view.xml is modified?");
        }
    }

    /**
     * Binds the title bar and title text. On first inflation, visibility comes from the
     * configuration; afterwards it comes from the old widgets, and the old title text carries
     * over. If either lookup fails, the fields keep their previous references.
     */
    private void initTitleBar() {
        final LinearLayout tempTitleBarLayout = (LinearLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_titlebar"));
        if (null == tempTitleBarLayout) {
            Log.w(TAG, "nm_promotion_v2_titlebar is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        final TextView tempTitleTextView = (TextView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_title"));
        if (null == tempTitleTextView) {
            Log.w(TAG, "nm_promotion_v2_title is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        if (null != configuration && configuration.isUseTitleBar()) {
            tempTitleBarLayout.setVisibility(View.VISIBLE);
        } else {
            tempTitleBarLayout.setVisibility(View.GONE);
        }

        if (null != titlebarLayout) {
            tempTitleBarLayout.setVisibility(titlebarLayout.getVisibility());
        }

        titlebarLayout = tempTitleBarLayout;

        if (null != titleTextView) {
            tempTitleTextView.setText(titleTextView.getText());
            tempTitleTextView.setVisibility(titleTextView.getVisibility());
        }

        titleTextView = tempTitleTextView;
    }

    /**
     * Colors the line under the title from configuration.getStrokeColor. In the dimmed layout it
     * also colors the border of the dimmed stroke view's GradientDrawable. An empty or unparseable
     * color falls back to a fixed default; Color.parseColor throws IllegalArgumentException for
     * formats it does not know.
     */
    private void initStorkeView() {
        String backgroundColor = (null == configuration) ? null : configuration.getStrokeColor();
        if (TextUtils.isEmpty(backgroundColor)) {
            backgroundColor = "#FFCC00";
        }

        View titleStrokeView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_title_stroke_view"));
        if (null == titleStrokeView) {
            Log.w(TAG, "nm_promotion_v2_title_stroke_view is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        try {
            titleStrokeView.setBackgroundColor(Color.parseColor(backgroundColor));
        } catch (NumberFormatException e) {
            titleStrokeView.setBackgroundColor(Color.parseColor("#FFCC00"));
        } catch (IllegalArgumentException e) {
            titleStrokeView.setBackgroundColor(Color.parseColor("#FFCC00"));
        }

        if (null != configuration && configuration.isUseDim()) {
            View dimmedStrokeView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_dimmed_stroke_view"));
            if (null == dimmedStrokeView) {
                Log.w(TAG, "nm_promotion_v2_dimmed_stroke_view is not found. nm_promotion_v2_view.xml is modified?");
                return;
            }

            // Border width of 6 dp converted to pixels, used only in the dimmed layout.
            int strokeWidth = Utils.dpToPixel(6.0f, getContext());

            // The dimmed stroke view's background must be a GradientDrawable for this cast.
            GradientDrawable gradientDrawable = (GradientDrawable) dimmedStrokeView.getBackground();
            if (null != gradientDrawable) {
                try {
                    gradientDrawable.setStroke(strokeWidth, Color.parseColor(backgroundColor));
                } catch (NumberFormatException e) {
                    gradientDrawable.setStroke(strokeWidth, Color.parseColor("#FFCC00"));
                } catch (IllegalArgumentException e) {
                    gradientDrawable.setStroke(strokeWidth, Color.parseColor("#FFCC00"));
                }
            }
        }
    }

    /**
     * Binds the frame that holds promotion WebViews and moves fullScreenView into
     * nm_promotion_v2_Frame. fullScreenView is first detached from the layout discarded by a
     * previous inflation, since a view can have only one parent.
     */
    private void initWebViewLayout() {
        webViewLayout = (FrameLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_webview_framelayout"));
        if (null == webViewLayout) {
            Log.w(TAG, "nm_promotion_v2_webview_framelayout is not found. nm_promotion_v2_view.xml is modified?");
        }

        FrameLayout layout = (FrameLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_Frame"));
        if (null == layout) {
            Log.w(TAG, "nm_promotion_v2_Frame is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        if (null != fullScreenView) {
            if (null != fullScreenView.getParent()) {
                FrameLayout frameLayout = (FrameLayout) fullScreenView.getParent();
                frameLayout.removeView(fullScreenView);
            }

            layout.addView(fullScreenView);
        }
    }

    /**
     * Only rebinds; its visibility is set later by the show methods.
     */
    private void initImageViewScrollView() {
        imageViewScrollView = (ScrollView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_imageview_scrollview"));
        if (null == imageViewScrollView) {
            Log.w(TAG, "nm_promotion_v2_imageview_scrollview is not found. nm_promotion_v2_view.xml is modified?");
        }
    }

    private void initImageViewLayout() {
        imageViewLayout = (LinearLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_imageview_layout"));
        if (null == imageViewLayout) {
            Log.w(TAG, "nm_promotion_v2_imageview_layout is not found. nm_promotion_v2_view.xml is modified?");
        }
    }

    /**
     * Moves linkWebView into the new link frame, detaching it from any earlier frame. The frame is
     * shown only while a link page is open.
     */
    private void initLinkWebView() {
        linkWebViewFrame = (FrameLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_view_link_webview"));
        if (null == linkWebViewFrame) {
            Log.w(TAG, "nm_promotion_v2_view_link_webview is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        if (null != linkWebView) {
            if (null != linkWebView.getParent()) {
                ((FrameLayout) linkWebView.getParent()).removeView(linkWebView);
            }

            linkWebViewFrame.addView(linkWebView);
        }

        if (isShowLinkWebView) {
            linkWebViewFrame.setVisibility(View.VISIBLE);
        } else {
            linkWebViewFrame.setVisibility(View.GONE);
        }
    }


    /**
     * Binds the floating back button, which steps back in the current WebView or, for an image
     * entry, in the link page. On first inflation it shows only when the visible page can go back.
     * With the do-not-show-today row enabled, its bottom margin becomes 16 px. After a
     * re-inflation it takes the old button's visibility and enabled state.
     */
    private void initFloatingBack() {
        final Button tempFloatingBackButton = (Button) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_floating_back"));
        if (null == tempFloatingBackButton) {
            Log.w(TAG, "floatingBackButton is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        tempFloatingBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View currentView = getCurrentView();
                if (null == currentView) {
                    return;
                }

                if (currentView instanceof WebView) {
                    final WebView webView = (WebView) currentView;
                    Log.d(TAG, "User Click : floatingBackButton");

                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                } else {
                    if (isShowLinkWebView) {
                        if (null != linkWebView && linkWebView.getVisibility() == View.VISIBLE) {
                            Log.d(TAG, "User Click : floatingBackButton");

                            if (linkWebView.canGoBack()) {
                                linkWebView.goBack();
                            }
                        }
                    }
                }
            }
        });

        if (null != configuration) {
            if (configuration.isUseFloatingBackButton()) {
                View currentView = getCurrentView();
                if (currentView != null) {
                    if (currentView instanceof WebView) {
                        WebView currentWebView = (WebView) currentView;

                        if (currentWebView.canGoBack()) {
                            tempFloatingBackButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (isShowLinkWebView) {
                            if (null != linkWebView && linkWebView.getVisibility() == View.VISIBLE) {
                                if (linkWebView.canGoBack()) {
                                    tempFloatingBackButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                } else {
                    tempFloatingBackButton.setVisibility(View.GONE);
                }
            }
        }

        if (null != configuration) {
            final JSONObject currentPromotion = getCurrentPromotion();

            boolean hasTodayEnable = null != currentPromotion
                    && TextUtils.equals(currentPromotion.optString("todayEnableFlag", "N"), "Y");

            if (hasTodayEnable) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tempFloatingBackButton.getLayoutParams();
                // A raw pixel value, not converted from dp.
                params.bottomMargin = 16;
                tempFloatingBackButton.setLayoutParams(params);
            }
        }

        // The previous button's state, if any, wins over the values computed above.
        if (null != floatingBackButton) {
            tempFloatingBackButton.setVisibility(floatingBackButton.getVisibility());
            tempFloatingBackButton.setEnabled(floatingBackButton.isEnabled());
        }

        floatingBackButton = tempFloatingBackButton;
    }

    /**
     * Binds the network-error overlay, whose second child, if a TextView, gets the localized error
     * string. Tapping the overlay logs click code 6, drops the failing URL from
     * errorPromotionUrlList and reloads, so the next onPageFinished decides again between error
     * and content.
     */
    private void initErrorView() {
        final View tempErrorView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_view_error_layout"));
        if (null == tempErrorView) {
            Log.w(TAG, "nm_promotion_v2_view_error_layout is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        ViewGroup errorViewGroup = (ViewGroup) tempErrorView;
        // The message TextView is expected at child index 1; a layout without it keeps its own
        // text.
        if (errorViewGroup.getChildCount() >= 2) {
            View errorTextViewGroup = errorViewGroup.getChildAt(1);
            if (null != errorTextViewGroup) {
                if (errorTextViewGroup instanceof TextView) {
                    TextView textView = (TextView) errorTextViewGroup;

                    if (null != resourceContext) {
                        try {
                            String errorText = resourceContext.getString(Utils.getStringId(resourceContext, "nm_uiview_network_error"));
                            if (!TextUtils.isEmpty(errorText)) {
                                textView.setText(errorText);
                            }
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        tempErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "errorView click");

                View currentView = getCurrentView();
                if (null == currentView) {
                    return;
                }

                if (currentView instanceof WebView) {
                    Log.d(TAG, "User Click : refreshButton");

                    WebView webView = (WebView) currentView;

                    sendClickLog(6, "");

                    errorPromotionUrlList.remove(webView.getUrl());
                    webView.reload();
                } else {
                    if (isShowLinkWebView) {
                        if (null != linkWebView && linkWebView.getVisibility() == View.VISIBLE) {
                            Log.d(TAG, "User Click : refreshButton");

                            sendClickLog(6, "");

                            errorPromotionUrlList.remove(linkWebView.getUrl());
                            linkWebView.reload();
                        }
                    }
                }
            }
        });

        // Keeps the overlay shown across a rotation if it was shown before.
        if (null != errorView) {
            tempErrorView.setVisibility(errorView.getVisibility());
            tempErrorView.setEnabled(errorView.isEnabled());
        }

        errorView = tempErrorView;
    }

    /**
     * Binds the close button: close code 1, then close(), which moves to the next entry or ends
     * the dialog.
     */
    private void initCloseButton() {
        closeButton = (Button) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_view_close"));
        if (null == closeButton) {
            Log.w(TAG, "nm_promotion_v2_view_close is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendWebViewCloseLog(1);
                close();
            }
        });
    }

    /**
     * Binds the controller bar and its six buttons in order. If any lookup fails, the method
     * returns there, so later buttons keep their old bindings or stay null. Back, forward, refresh
     * and stop act on the current WebView, or on linkWebView for an image entry with a link open.
     * Browser and share take the first URL available from the current WebView, the link page, or
     * the entry's fileUrl.
     */
    private void initController() {
        final LinearLayout tempControllerLayout = (LinearLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_controller"));
        if (null == tempControllerLayout) {
            Log.w(TAG, "nm_promotion_v2_controller is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        final ImageButton tempBackPressedButton = (ImageButton) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_backpressed"));
        if (null == tempBackPressedButton) {
            Log.w(TAG, "nm_promotion_v2_backpressed is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        tempBackPressedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View currentView = getCurrentView();
                if (null == currentView) {
                    return;
                }

                if (currentView instanceof WebView) {
                    Log.d(TAG, "User Click : backPressedButton");

                    WebView webView = (WebView) currentView;

                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                } else {
                    if (isShowLinkWebView) {
                        if (null != linkWebView && linkWebView.getVisibility() == View.VISIBLE) {
                            Log.d(TAG, "User Click : backPressedButton");

                            if (linkWebView.canGoBack()) {
                                linkWebView.goBack();
                            }
                        }
                    }
                }
            }
        });

        final ImageButton tempForwardButton = (ImageButton) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_forward"));
        if (null == tempForwardButton) {
            Log.w(TAG, "nm_promotion_v2_forward is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        tempForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View currentView = getCurrentView();
                if (null == currentView) {
                    return;
                }

                if (currentView instanceof WebView) {
                    Log.d(TAG, "User Click : forwardButton");

                    WebView webView = (WebView) currentView;

                    if (webView.canGoForward()) {
                        webView.goForward();
                    }
                } else {
                    if (isShowLinkWebView) {
                        if (null != linkWebView && linkWebView.getVisibility() == View.VISIBLE) {
                            Log.d(TAG, "User Click : forwardButton");

                            if (linkWebView.canGoForward()) {
                                linkWebView.goForward();
                            }
                        }
                    }
                }
            }
        });

        final ImageButton tempRefreshButton = (ImageButton) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_refresh"));
        if (null == tempRefreshButton) {
            Log.w(TAG, "nm_promotion_v2_refresh is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        tempRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View currentView = getCurrentView();
                if (null == currentView) {
                    return;
                }

                if (currentView instanceof WebView) {
                    Log.d(TAG, "User Click : refreshButton");

                    final WebView webView = (WebView) currentView;

                    // Reloading swaps refresh for stop; setRefresh in onPageFinished swaps them
                    // back.
                    webView.reload();

                    if (null != refreshButton) {
                        refreshButton.setVisibility(View.GONE);
                    }

                    if (null != stopButton) {
                        stopButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (isShowLinkWebView) {
                        if (null != linkWebView && linkWebView.getVisibility() == View.VISIBLE) {
                            Log.d(TAG, "User Click : refreshButton");

                            linkWebView.reload();

                            if (null != refreshButton) {
                                refreshButton.setVisibility(View.GONE);
                            }

                            if (null != stopButton) {
                                stopButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        });

        final ImageButton tempStopButton = (ImageButton) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_stop"));
        if (null == tempStopButton) {
            Log.w(TAG, "nm_promotion_v2_stop is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        tempStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View currentView = getCurrentView();
                if (null == currentView) {
                    return;
                }

                if (currentView instanceof WebView) {
                    Log.d(TAG, "User Click : stopButton");

                    final WebView webView = (WebView) currentView;

                    // Stopping swaps stop back to refresh at once, since no finished callback is
                    // relied on here.
                    webView.stopLoading();

                    if (null != stopButton) {
                        stopButton.setVisibility(View.GONE);
                    }

                    if (null != refreshButton) {
                        refreshButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (isShowLinkWebView) {
                        if (null != linkWebView && linkWebView.getVisibility() == View.VISIBLE) {
                            Log.d(TAG, "User Click : stopButton");

                            linkWebView.stopLoading();

                            if (null != stopButton) {
                                stopButton.setVisibility(View.GONE);
                            }

                            if (null != refreshButton) {
                                refreshButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        });

        final ImageButton tempBrowserButton = (ImageButton) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_browser"));
        if (null == tempBrowserButton) {
            Log.w(TAG, "nm_promotion_v2_browser is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        tempBrowserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View currentView = getCurrentView();
                if (null == currentView) {
                    return;
                }

                Log.d(TAG, "User Click : browserButton");

                String url = null;
                if (currentView instanceof WebView) {
                    WebView webView = (WebView) currentView;
                    url = webView.getUrl();
                } else if (isShowLinkWebView) {
                    url = linkWebView.getUrl();
                } else {
                    JSONObject object = getCurrentPromotion();
                    if (null != object) {
                        url = object.optString("fileUrl", "");
                    }
                }

                if (!TextUtils.isEmpty(url)) {
                    try {
                        // ACTION_VIEW hands the URL to another app. If none can take it,
                        // ActivityNotFoundException is caught and nothing else happens.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(browserIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        final ImageButton tempShareButton = (ImageButton) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_share"));
        if (null == tempShareButton) {
            Log.w(TAG, "nm_promotion_v2_share is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        tempShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View currentView = getCurrentView();
                if (null == currentView) {
                    return;
                }

                Log.d(TAG, "User Click : shareButton");

                String url = "";
                if (currentView instanceof WebView) {
                    WebView webView = (WebView) getCurrentView();
                    url = webView.getUrl();
                } else if (isShowLinkWebView) {
                    url = linkWebView.getUrl();
                } else {
                    JSONObject object = getCurrentPromotion();
                    if (null != object) {
                        url = object.optString("fileUrl", "");
                    }
                }

                if (!TextUtils.isEmpty(url)) {
                    try {
                        // Shares the URL as plain text through the system chooser flow of
                        // ACTION_SEND.
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                        sendIntent.setType("text/plain");

                        activity.startActivity(sendIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The configuration flags set the initial enabled states. With refresh turned off, both
        // refresh and stop stay disabled and stop is the one shown.
        if (null != configuration && configuration.isUseControllerBar()) {
            tempControllerLayout.setVisibility(View.VISIBLE);

            if (configuration.getControllerBarConfiguration().isUseBack()) {
                tempBackPressedButton.setEnabled(true);
            } else {
                tempBackPressedButton.setEnabled(false);
            }

            if (configuration.getControllerBarConfiguration().isUseForward()) {
                tempForwardButton.setEnabled(true);
            } else {
                tempForwardButton.setEnabled(false);
            }

            if (configuration.getControllerBarConfiguration().isUseRefresh()) {
                tempStopButton.setVisibility(View.VISIBLE);
                tempRefreshButton.setVisibility(View.GONE);
                tempStopButton.setEnabled(true);
                tempRefreshButton.setEnabled(true);
            } else {
                tempStopButton.setVisibility(View.VISIBLE);
                tempRefreshButton.setVisibility(View.GONE);
                tempStopButton.setEnabled(false);
                tempRefreshButton.setEnabled(false);
            }

            if (configuration.getControllerBarConfiguration().isUseBrowser()) {
                tempBrowserButton.setEnabled(true);
            } else {
                tempBrowserButton.setEnabled(false);
            }

            if (configuration.getControllerBarConfiguration().isUseShare()) {
                tempShareButton.setEnabled(true);
            } else {
                tempShareButton.setEnabled(false);
            }
        } else {
            tempControllerLayout.setVisibility(View.GONE);
        }

        // The previous bar's state, if any, overrides the configuration-based values set above.
        if (null != controllerLayout) {
            tempControllerLayout.setVisibility(controllerLayout.getVisibility());
            tempControllerLayout.setEnabled(controllerLayout.isEnabled());
        }
        controllerLayout = tempControllerLayout;

        if (null != backPressedButton) {
            tempBackPressedButton.setVisibility(backPressedButton.getVisibility());
            tempBackPressedButton.setEnabled(backPressedButton.isEnabled());
        }
        backPressedButton = tempBackPressedButton;

        if (null != forwardButton) {
            tempForwardButton.setVisibility(forwardButton.getVisibility());
            tempForwardButton.setEnabled(forwardButton.isEnabled());
        }
        forwardButton = tempForwardButton;

        if (null != refreshButton) {
            tempRefreshButton.setVisibility(refreshButton.getVisibility());
            tempRefreshButton.setEnabled(refreshButton.isEnabled());
        }
        refreshButton = tempRefreshButton;

        if (null != stopButton) {
            tempStopButton.setVisibility(stopButton.getVisibility());
            tempStopButton.setEnabled(stopButton.isEnabled());
        }
        stopButton = tempStopButton;

        if (null != browserButton) {
            tempBrowserButton.setVisibility(browserButton.getVisibility());
            tempBrowserButton.setEnabled(browserButton.isEnabled());
        }
        browserButton = tempBrowserButton;

        if (null != shareButton) {
            tempShareButton.setVisibility(shareButton.getVisibility());
            tempShareButton.setEnabled(shareButton.isEnabled());
        }
        shareButton = tempShareButton;
    }

    /**
     * Binds the page progress bar. With a title bar configured, its top margin grows by the
     * title's layout height so it sits below the title. Each inflation starts from fresh layout
     * params, so the margin does not build up across rotations.
     */
    private void initProgressBar() {
        final ProgressBar tempProgressBar = (ProgressBar) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_progressbar"));
        if (null == tempProgressBar) {
            Log.w(TAG, "nm_promotion_v2_progressbar is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        if (null != configuration && configuration.isUseProgressBar()) {
            tempProgressBar.setVisibility(View.VISIBLE);
        } else {
            tempProgressBar.setVisibility(View.GONE);
        }

        if (null != configuration && configuration.isUseTitleBar()) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tempProgressBar.getLayoutParams();
            layoutParams.topMargin += titleTextView.getLayoutParams().height;
            tempProgressBar.setLayoutParams(layoutParams);
        }

        if (null != progressBar) {
            tempProgressBar.setVisibility(progressBar.getVisibility());
            tempProgressBar.setEnabled(progressBar.isEnabled());
        }
        progressBar = tempProgressBar;
    }

    /**
     * The row is visible only when the current entry's todayEnableFlag is Y; showNextWebView
     * updates it for each later entry.
     */
    private void initCheckBoxLayout() {
        checkBoxLayout = (RelativeLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_checkbox_layout"));
        if (null == checkBoxLayout) {
            Log.w(TAG, "nm_promotion_v2_checkbox_layout is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        final JSONObject currentPromotion = getCurrentPromotion();
        if (null == currentPromotion) return;

        boolean hasTodayEnable = TextUtils.equals(currentPromotion.optString("todayEnableFlag", "N"), "Y");

        if (hasTodayEnable) {
            checkBoxLayout.setVisibility(View.VISIBLE);
        } else {
            checkBoxLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Tapping the checkbox logs close code 2 and closes the entry at once. close() reads the
     * checked state just set and saves the do-not-show-today record.
     */
    private void initCheckBox() {
        checkBox = (CheckBox) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_checkbox"));
        if (null == checkBox) {
            Log.w(TAG, "nm_promotion_v2_checkbox is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendWebViewCloseLog(2);
                close();
            }
        });
    }

    /**
     * Binds the label next to the checkbox and gives it the localized text when the resource
     * exists.
     */
    private void initDoNotShowTodayTextView() {
        doNotShowTodayTextView = (TextView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_textview"));
        if (null == doNotShowTodayTextView) {
            Log.w(TAG, "nm_promotion_v2_textview is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        if (null != resourceContext) {
            try {
                String doNotShowTodayString = resourceContext.getString(Utils.getStringId(resourceContext, "nm_promotion_v2_not_show_today"));
                if (!TextUtils.isEmpty(doNotShowTodayString)) {
                    doNotShowTodayTextView.setText(doNotShowTodayString);
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        // Tapping the label checks the box first, then closes exactly as tapping the box does.
        doNotShowTodayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != checkBox) {
                    checkBox.setChecked(true);
                }

                sendWebViewCloseLog(2);
                close();
            }
        });
    }

    /**
     * Applies a page title only if it came from the view on screen, so titles from pages
     * preloading in the background do not replace the visible one. For an image entry, only the
     * open link page's title counts. The blanking rules match showCurrentView.
     */
    private void setTitleText(WebView webView, String title) {
        if (null == titleTextView) {
            Log.w(TAG, "titleTextView is null");
            return;
        }

        if (TextUtils.isEmpty(title) || title.contains("://") || title.length() > 50) {
            title = "";
        }

        final View currentView = getCurrentView();
        if (null != currentView) {
            if (currentView instanceof WebView) {
                if (currentView == webView) {
                    titleTextView.setText(title);
                }
            } else {
                if (isShowLinkWebView) {
                    if (linkWebView == webView) {
                        titleTextView.setText(title);
                    }
                }
            }
        }
    }

    /**
     * Routes a navigation URL. It returns true when it handled the URL, meaning the WebView must
     * not load it, or false to let the WebView load it. shouldOverrideUrlLoading and the
     * window.open stub both use it. The deep-link scheme, intent, market, an app-specific scheme,
     * the promotion and commonwebshop prefixes, reward URLs and coupon URLs are consumed; anything
     * else loads normally.
     */
    public boolean checkUrlLoading(WebView view, String url) {
        Log.v(TAG, "checkUrlLoading " + url);

        final JSONObject currentPromotion = getCurrentPromotion();
        // Cross-promotion entries, those with priority 0, report an app click on every navigation,
        // before the URL is even checked.
        if (isCrossPromotionView(currentPromotion)) {
            sendAppClick();
        }

        if (TextUtils.isEmpty(url)) {
            Log.w(TAG, "url is null or empty.");
            return false;
        }

        Uri uri = Uri.parse(url);
        if (null == uri) {
            Log.w(TAG, "Uri.parse(url) is null.");
            return false;
        }

        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();

        Log.d(TAG, "scheme: " + scheme + ", host: " + host + ", path: " + path);

        // A URL without a scheme, such as a relative path, is left to the WebView.
        if (TextUtils.isEmpty(scheme)) {
            Log.d(TAG, "scheme is null of empty.");
            return false;
        }

        // The scheme comes from PromotionDeepLinkManager and is compared ignoring case.
        if (scheme.equalsIgnoreCase(PromotionDeepLinkManager.getScheme())) {
            // ===================================== NMWEB PROTOCOL =====================================

            if (TextUtils.isEmpty(host)) {
                Log.w(TAG, "host is null or empty");
                return true;
            }

            // The nmwebview host carries page-to-app requests chosen by path; other hosts of this
            // scheme are treated as deep links below.
            if (host.equalsIgnoreCase("nmwebview")) {

                if (TextUtils.isEmpty(path)) {
                    Log.w(TAG, "path is null or empty");
                    return true;
                }

                // Paths map to modes by exact, case-sensitive match. Any other path, for example
                // /Show, stays Default, which only logs, and the URL is still consumed.
                Mode mode = Mode.Default;
                switch (path) {
                    case "/show":
                        mode = Mode.Show;
                        break;
                    case "/run":
                        mode = Mode.Run;
                        break;
                    case "/purchase":
                        mode = Mode.Purchase;
                        break;
                    case "/reward":
                        mode = Mode.Reward;
                        break;
                    case "/paste":
                        mode = Mode.Paste;
                        break;
                    case "/skulist":
                        mode = Mode.SkuList;
                        break;
                }

                switch (mode) {
                    case Show: {
                        String openUrlString = uri.getQueryParameter("url");

                        Log.d(TAG, "/show url:" + openUrlString);

                        // A missing url parameter is reported and consumed without opening
                        // anything.
                        if (TextUtils.isEmpty(openUrlString)) {
                            Log.d(TAG, "/show url is null or empty");
                            reportResult("DEEPLINK", -5211201, "url is null or empey");
                            return true;
                        }

                        sendClickLog(2, "");

                        int adKey = getAdKey();

                        // With a non-zero adKey the target goes through
                        // ReferralReceiver.makeReferralUrl with that key; with 0 it is used as
                        // given.
                        Uri deepLinkUri = Uri.parse((adKey != 0) ? ReferralReceiver.makeReferralUrl(openUrlString, adKey) : openUrlString);
                        PromotionDeepLinkManager.startDeepLink(deepLinkUri);
                        break;
                    }

                    case Run: {
                        String gameCode = uri.getQueryParameter("gamecode");
                        Log.d(TAG, "/run gameCode:" + gameCode);

                        if (TextUtils.isEmpty(gameCode)) {
                            Log.d(TAG, "/run gameCode is null or empty");
                            reportResult("DEEPLINK", -5211200, "gameCode is null or empty");
                            return true;
                        }

                        // The game code and game info URL go to a run-or-install prompt. Its
                        // callback logs close code 4 and closes this entry.
                        sendClickLog(3, "");

                        String gameInfoUrl = SessionImpl.getInstance().getUrl("gameInfoUrl");

                        DialogUtility.showRunorInstallGame(activity, gameInfoUrl, gameCode, getAdKey(),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        sendWebViewCloseLog(4);
                                        close();
                                    }
                                });
                        break;
                    }

                    case Purchase: {

                        // The callback name is stored even when the product code is missing.
                        // sendPurchaseResult later calls whatever name the latest /purchase
                        // request supplied.
                        String productId = uri.getQueryParameter("productCode");
                        purchaseCallback = uri.getQueryParameter("callback");

                        if (TextUtils.isEmpty(productId)) {
                            Log.d(TAG, "/purchase productCode is null or empty");
                            // Without a product code, a localized failure alert is shown on the UI
                            // thread. It is skipped if the strings are missing or the Activity is
                            // finishing, and the case is reported.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != resourceContext) {
                                        try {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                            String errorMessage = resourceContext.getString(Utils.getStringId(resourceContext, "nm_promotion_v2_purchase_fail"));
                                            String okayMessage = resourceContext.getString(Utils.getStringId(resourceContext, "nm_promotion_v2_confirm"));
                                            builder.setMessage(errorMessage);
                                            builder.setPositiveButton(okayMessage, null);

                                            if (!activity.isFinishing()) {
                                                builder.create().show();
                                            }
                                        } catch (Resources.NotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });

                            reportResult("DEEPLINK", -5211202, "productCode is null or empty");

                            return true;
                        }
                        // The purchase URI carries this entry's tracking id, the same one sent
                        // with its logs, its seq, and the targeting token Promotion holds for that
                        // seq and product.
                        int seq = 0;
                        if(null != currentPromotion){
                            seq = currentPromotion.optInt("seq", 0);
                        }
                        String trackingId = "";
                        if (null != trackingIdList && trackingIdList.size() > currentIndex) {
                            trackingId = trackingIdList.get(currentIndex);
                        }

                        Uri purchaseUri = PromotionDeepLinkManager.getPurchaseUri(trackingId, productId, seq, Promotion.getInstance().getTargetingToken(seq, productId));


                        PromotionDeepLinkManager.startDeepLink(purchaseUri);

                        sendClickLog(5, productId);
                        break;
                    }

                    case Reward: {
                        // The listener is told about the reward first. Then the page's callback,
                        // if one is named, is invoked with no arguments through a javascript: URL.
                        if (uiViewListener != null) {
                            uiViewListener.onRewarded();
                        }

                        String rewardCallbackString = uri.getQueryParameter("callback");
                        if (!TextUtils.isEmpty(rewardCallbackString)) {
                            view.loadUrl("javascript:" + rewardCallbackString + "()");
                        }

                        break;
                    }

                    case Paste: {
                        String clipDataCallbackString = uri.getQueryParameter("callback");

                        // Clipboard text goes through JSONObject.quote, which wraps and escapes
                        // it, so it arrives as one JavaScript string literal. A clip of He said
                        // "hi" becomes the argument "He said \"hi\"".
                        String clipData = Utils.getClipData(activity);
                        Log.v("clipData", clipData);

                        if (!TextUtils.isEmpty(clipDataCallbackString)) {
                            if (!TextUtils.isEmpty(clipData)) {
                                view.loadUrl("javascript:" + clipDataCallbackString + "(" + JSONObject.quote(clipData) + ")");
                            } else {
                                Log.w(TAG, "clipData is null or empty");
                                reportResult("DEEPLINK", -5211203, "clipData is null or empty");
                            }
                        } else {
                            Log.w(TAG, "callback is null or empty");
                            reportResult("DEEPLINK", -5211204, "callbackString is null or empty");
                        }
                        break;
                    }

                    case SkuList: {
                        // The sku list is stored under the sessionStorage key SkuList before the
                        // callback runs. Both are javascript: loads issued in that order on the
                        // same view.
                        String skuList = PromotionDataManager.getSkuList(context);
                        Log.d(TAG, "skuList: " + skuList);

                        if (!TextUtils.isEmpty(skuList)) {
                            String jsEventString = "javascript:(function(){window.sessionStorage.setItem('SkuList','" + skuList + "');})()";
                            view.loadUrl(jsEventString);
                        }

                        String callbackString = uri.getQueryParameter("callback");
                        if (!TextUtils.isEmpty(callbackString)) {
                            view.loadUrl("javascript:" + callbackString + "()");
                        }
                        break;
                    }

                    default: {
                        Log.w(TAG, "undefined path.");
                        break;
                    }
                }
            } else if (host.equalsIgnoreCase("app.event.manager")) {
                // app.event.manager URLs start as given, and the whole dialog closes at once with
                // close code 3. This skips the remaining entries and the do-not-show-today save.
                PromotionDeepLinkManager.startDeepLink(uri);

                Promotion.getInstance().setIsCalledPromotion(false);
                sendClickLog(4, "");

                sendWebViewCloseLog(3);
                closeAll();
            } else {
                // Other hosts of the deep-link scheme get a close marker and a callback parameter
                // from PromotionDeepLinkManager, then start. The callback is Promotion's
                // configured name, or promotion when none is set. The dialog stays open.
                Uri modifiedUri = PromotionDeepLinkManager.appendClose(url);

                String callback = Promotion.getInstance().getCallback();

                Uri appendedUri = PromotionDeepLinkManager.appendCallback(modifiedUri.toString(), TextUtils.isEmpty(callback) ? PROMOTION_SCHEME : callback);

                PromotionDeepLinkManager.startDeepLink(appendedUri);

                sendClickLog(4, "");
            }

            return true;
        } else if (scheme.equalsIgnoreCase("intent")) {
            // intent: URLs are parsed with Intent.parseUri and limited by restrictToBrowsable
            // before starting. If no app handles the intent, the browser_fallback_url extra is
            // loaded in this WebView; failing that, the store page for the intent's package opens.
            // A malformed URI is only logged. In every case the URL is consumed.
            Intent intent = null;
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                restrictToBrowsable(intent);
                activity.startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();

                if (null != intent) {
                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                    if (!TextUtils.isEmpty(fallbackUrl)) {
                        view.loadUrl(fallbackUrl);
                        return true;
                    }

                    String packageId = intent.getPackage();
                    if (!TextUtils.isEmpty(packageId)) {
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId)));
                        } catch (ActivityNotFoundException e1) {
                            e1.printStackTrace();
                        }
                        return true;
                    }
                }
            }

            return true;
        } else if (scheme.equalsIgnoreCase("kakaotalk")) {
            // This app-specific scheme opens directly and falls back to a fixed store listing when
            // no app handles it.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.talk")));
                } catch (ActivityNotFoundException e1) {
                    e1.printStackTrace();
                }
            }

            return true;
        } else if (scheme.equalsIgnoreCase("market")) {
            // Store links get the referral parameter when the entry has an adKey, then open
            // through ACTION_VIEW.
            String urlString = url;

            int adKey = getAdKey();
            if (adKey != 0) {
                urlString = ReferralReceiver.makeReferralUrl(url, adKey);
            }

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

            return true;
        } else if (url.startsWith(PROMOTION_SCHEME)) {
            if (host.equals(CLICK_HOST) && path.equals(DEEPLINK_PATH)) {
                String deepLinkUrlString = uri.getQueryParameter("url");
                if (!TextUtils.isEmpty(deepLinkUrlString)) {
                    Uri deepLinkUri = Uri.parse(deepLinkUrlString);
                    PromotionDeepLinkManager.startDeepLink(deepLinkUri);
                } else {
                    Log.e(TAG, "click event: deeplink url is null");
                }
            }

            return true;
        } else if (url.startsWith(COMMONWEBSHOP_SCHEME)) {
            // Consumed with no action, so the WebView never navigates to it.
            return true;
        } else if (url.startsWith("http://receiveRewardOk") || url.startsWith("http://receiverewardok")) {

            if (uiViewListener != null) {
                uiViewListener.onRewarded();
            }
            int actionIndex = url.indexOf("action=");

            if (actionIndex > -1) {
                String reloadUrl = url.substring(actionIndex + 7);
                Log.v(TAG, "reload url : " + reloadUrl);

                view.loadUrl(reloadUrl);
            }
            return true;
        } else if (url.contains("couponInput") || url.contains("couponinput")) {

            // Any URL containing couponInput or couponinput is consumed. When the clipboard has
            // text, the page's inputApply function receives it as a quoted string.
            String clipData = Utils.getClipData(activity);
            Log.v("clipData", clipData);

            if (!TextUtils.isEmpty(clipData)) {
                String script = "javascript:inputApply(" + JSONObject.quote(clipData) + ")";
                view.loadUrl(script);
            } else {
                Log.w(TAG, "clipData is null or empty");
            }

            return true;
        } else {
            // Ordinary navigation away from the entry's own page logs click code 1. The initial
            // load of fileUrl, compared ignoring case, does not.
            if (null != currentPromotion && !currentPromotion.optString("fileUrl", "").equalsIgnoreCase(url)) {
                Log.d(TAG, "DEFAULT WINDOW");

                sendClickLog(1, "");
            }
        }

        // deep link not detected..
        return false;
    }

    /**
     * Adds CATEGORY_BROWSABLE and clears any explicit component and, where the API has it, the
     * selector. The parsed intent can then resolve only to activities that declare the browsable
     * category.
     */
    private void restrictToBrowsable(Intent intent) {
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            intent.setSelector(null);
        }
    }

    /**
     * Switches an image entry to the link page. It hides the image scroller, shows the link frame,
     * flags that the next finished load clears history, enables the controls and shows the
     * progress bar. Callers load the link URL right after.
     */
    private void setLinkWebViewUI() {
        isErrorViewEnable = true;

        imageViewScrollView.setVisibility(View.GONE);
        linkWebViewFrame.setVisibility(View.VISIBLE);
        isShowLinkWebView = true;
        isClearLinkViewHistory = true;

        setControllerBar(true);
        setProgressBar(View.VISIBLE);
    }

    private String getFileNameFromUrl(JSONObject object) {
        String urlString = object.optString("fileUrl", "");
        String[] nameArray = urlString.split("/");
        return nameArray[nameArray.length - 1];
    }

    /**
     * Returns true if every image in an <img src="..."> tag exists as a local file named by its
     * last path segment, or if there are no such tags. The pattern needs that exact spelling with
     * double quotes, so single quotes or another attribute before src are not matched.
     */
    private boolean checkImageViewData(String htmlData) {
        //img경로가 하나도 없다면 true 반환.
        //하나라도 있을경우 이미지 파일 존재 여부 확인.
        List<String> urlList = new ArrayList<>();
        List<String> linkList = new ArrayList<>();

        Pattern patternImg = Pattern.compile("(?<=<img src=\")[^\"]*");
        Matcher matcherImg = patternImg.matcher(htmlData);
        while (matcherImg.find()) {
            urlList.add(matcherImg.group());
        }

        Pattern patternLink = Pattern.compile("(?<=<a href=\")[^\"]*");
        Matcher matcherLink = patternLink.matcher(htmlData);
        while (matcherLink.find()) {
            linkList.add(matcherLink.group());
        }

        if (urlList.size() == 0) {
            //img경로가 하나도 없다면 true 값 리턴하도록
            return true;
        }

        for (int i = 0; i < urlList.size(); i++) {
            String url = urlList.get(i);
            String[] nameArray = url.split("/");
            String name = nameArray[nameArray.length - 1];

            boolean isExist = Utils.isExistFile(activity, name);
            if (!isExist) {
                return false;
            }
        }

        return true;
    }

    /**
     * Estimates, in whole megabytes, whether decoding at 4 bytes per pixel fits under 90 percent
     * of the maximum heap, and sets bitmapSamplingValue. Example: 4000x3000 at base 1 is 45 MB.
     * With 200 MB used and a 256 MB limit (230 after the factor), 245 >= 230, so half size is
     * tried: 11 MB, 211 < 230, and the value becomes 2. A base above 1 that does not fit returns
     * false.
     */
    private boolean checkHeapSize(int imageWidth, int imageHeight, int samplingBase) {
        // An image smaller than the screen yields a base of 0, which is treated as no
        // downsampling.
        if (samplingBase == 0) samplingBase = 1;

        long curPss = Runtime.getRuntime().totalMemory() / (1024 * 1024);
        long maxPss = (long) (Runtime.getRuntime().maxMemory() / (1024 * 1024) * 0.9f);
        long imagePss = (imageWidth / samplingBase) * (imageHeight / samplingBase) * 4 / (1024 * 1024);

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            // Below Honeycomb, bitmap pixels are allocated in the native heap, so native usage
            // stands in for current usage there.
            curPss = Debug.getNativeHeapAllocatedSize() / (1024 * 1024);
        }

        Log.v(TAG, "HEAP SIZE CHECK > Image Size : " + imagePss + " / Current Heap Size : " + curPss + " / Max Heap Size : " + maxPss);

        if ((imagePss + curPss) >= maxPss) {
            // Only a full-size request gets the half-size retry. A base already above 1 fails
            // outright, and the value is reset to 1.
            if (1 == samplingBase) {
                curPss += (imageWidth / 2) * (imageHeight / 2) * 4 / (1024 * 1024);

                if (curPss >= maxPss) {
                    bitmapSamplingValue = 1;
                    return false;
                } else {
                    bitmapSamplingValue = 2;
                    return true;
                }
            } else {
                bitmapSamplingValue = 1;
                return false;
            }
        }

        bitmapSamplingValue = samplingBase;
        return true;
    }

    /**
     * An entry with priority exactly 0 counts as a cross-promotion. A missing priority reads as -1
     * here, while the sort treats it as 0.
     */
    private boolean isCrossPromotionView(JSONObject currentPromotion) {
        if (null != currentPromotion) {
            int priority = currentPromotion.optInt("priority", -1);
            if (0 == priority) {
                return true;
            }
        }
        return false;
    }

    /**
     * adKey of the current entry, or 0 when absent or when no entry is current. 0 turns off
     * referral wrapping and attribution logging.
     */
    private int getAdKey() {
        Log.v(TAG, "getAdKey.");
        int adKey = 0;

        JSONObject currentUrl = getCurrentPromotion();
        if (null == currentUrl) {
            Log.v(TAG, "getAdKey. currentUrl is null.");
            return adKey;
        }

        adKey = currentUrl.optInt("adKey", 0);
        Log.v(TAG, "adKey : " + adKey);

        return adKey;
    }

    /**
     * targetGameCode of the current entry, or null when absent. sendAttributionOpenLog requires it
     * to be non-empty.
     */
    private String getTargetGameCode() {
        Log.v(TAG, "getTargetGameCode.");

        String targetGameCode = null;

        JSONObject currentUrl = getCurrentPromotion();
        if (null == currentUrl) {
            Log.v(TAG, "getTargetGameCode. currentUrl is null.");
            return targetGameCode;
        }

        targetGameCode = currentUrl.optString("targetGameCode", null);
        Log.v(TAG, "targetGameCode : " + targetGameCode);

        return targetGameCode;
    }

    /**
     * Fetches the advertising id asynchronously, then posts an app-click attribution to the
     * session's attributionUrl. The payload holds the current entry's adKey and target game code,
     * the device id and the player id. These are read when the callback fires, not when the tap
     * happened.
     */
    private void sendAppClick() {
        Utils.getAdvertisingId(context, new Utils.AdvertisingIdCallback() {
            @Override
            public void onReceived(String advertisingId) {
                SessionImpl session = SessionImpl.getInstance();

                PromotionNetwork.AttributionData data = new PromotionNetwork.AttributionData();
                data.adKey = getAdKey();
                data.deviceKey = Utils.getAndroidID(context);
                data.gameCode = getTargetGameCode();
                data.platformAdId = Utils.getAdvertisingId(context, null);
                data.channelUserId = session.getPlayerID();

                HttpAsyncTask.HttpAsyncTaskListener listener = new HttpAsyncTask.HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result gmcresult, String resultString) {
                        Log.d(TAG, "appClick onReceived result : " + gmcresult + ", response : " + resultString);
                    }
                };

                PromotionNetwork.appClick(
                        session.getUrl("attributionUrl"),
                        data,
                        listener);
            }
        });
    }

    /**
     * Reports the current entry as shown: seq, type, a today flag of 1 when todayEnableFlag is Y
     * and 2 otherwise, a one-based position (currentIndex + 1), its tracking id, and segment ids
     * that default to -1 when segmentInfo is absent.
     */
    private void sendWebViewOpenLog() {
        JSONObject currentPromotion = getCurrentPromotion();
        if (null == currentPromotion) {
            return;
        }

        int seq = currentPromotion.optInt("seq", 0);
        int type = currentPromotion.optInt("webViewTypeCd", -1);
        String todayEnableFlag = currentPromotion.optString("todayEnableFlag", "N");
        int todayFlag = (!TextUtils.isEmpty(todayEnableFlag) && todayEnableFlag.equals("Y")) ? 1 : 2;
        String trackingid = "";
        if (null != trackingIdList && trackingIdList.size() > currentIndex) {
            trackingid = trackingIdList.get(currentIndex);
        }

        JSONObject segmentInfo = currentPromotion.optJSONObject("segmentInfo");
        long hId = -1;
        long sId = -1;
        int csId = -1;

        if (null != segmentInfo) {
            csId = segmentInfo.optInt("csId", -1);
            hId = segmentInfo.optLong("hId", -1);
            sId = segmentInfo.optLong("sId", -1);
        }

        PromotionLog.showPopupView();
        PromotionLog.showPopupView(webViewLocation, seq, csId, hId, sId, todayFlag, currentIndex + 1, type, trackingid);
    }

    /**
     * Same fields as the open log, plus the click location code and the product id, which is empty
     * except for purchases.
     */
    private void sendClickLog(int clickLocation, String productId) {
        JSONObject currentPromotion = getCurrentPromotion();
        if (null == currentPromotion) {
            return;
        }

        int seq = currentPromotion.optInt("seq", 0);
        int type = currentPromotion.optInt("webViewTypeCd", -1);
        String todayEnableFlag = currentPromotion.optString("todayEnableFlag", "N");
        int todayFlag = (!TextUtils.isEmpty(todayEnableFlag) && todayEnableFlag.equals("Y")) ? 1 : 2;
        String trackingid = "";
        if (null != trackingIdList && trackingIdList.size() > currentIndex) {
            trackingid = trackingIdList.get(currentIndex);
        }

        JSONObject segmentInfo = currentPromotion.optJSONObject("segmentInfo");
        long hId = -1;
        long sId = -1;
        int csId = -1;

        if (null != segmentInfo) {
            csId = segmentInfo.optInt("csId", -1);
            hId = segmentInfo.optLong("hId", -1);
            sId = segmentInfo.optLong("sId", -1);
        }

        PromotionLog.clickPopupView(webViewLocation, seq, csId, hId, sId, todayFlag, currentIndex + 1, type, clickLocation, productId, trackingid);
    }

    /**
     * Public so callers can log a close with their own location code; the fields match the open
     * log. Call it before close(), which may move currentIndex to another entry.
     */
    public void sendWebViewCloseLog(int closeLocation) {
        JSONObject currentPromotion = getCurrentPromotion();
        if (null == currentPromotion) {
            return;
        }

        int seq = currentPromotion.optInt("seq", 0);
        int type = currentPromotion.optInt("webViewTypeCd", -1);
        String todayEnableFlag = currentPromotion.optString("todayEnableFlag", "N");
        int todayFlag = (!TextUtils.isEmpty(todayEnableFlag) && todayEnableFlag.equals("Y")) ? 1 : 2;
        String trackingid = "";
        if (null != trackingIdList && trackingIdList.size() > currentIndex) {
            trackingid = trackingIdList.get(currentIndex);
        }

        JSONObject segmentInfo = currentPromotion.optJSONObject("segmentInfo");
        long hId = -1;
        long sId = -1;
        int csId = -1;

        if (null != segmentInfo) {
            csId = segmentInfo.optInt("csId", -1);
            hId = segmentInfo.optLong("hId", -1);
            sId = segmentInfo.optLong("sId", -1);
        }

        PromotionLog.closePopupView(webViewLocation, seq, csId, hId, sId, todayFlag, currentIndex + 1, type, closeLocation, trackingid);
    }

    /**
     * Records an attribution impression only when the argument is non-null and the current entry
     * has a non-zero adKey and a non-empty targetGameCode. The argument serves only as a null
     * check; the values are read from the entry at currentIndex.
     */
    private void sendAttributionOpenLog(JSONObject currentUrl) {
        Log.v(TAG, "sendAttributionOpenLog. currentUrl : " + currentUrl);
        if (null == currentUrl) {
            return;
        }

        if (null == activity) {
            Log.e(TAG, "sendAttributionOpenLog. but activity is null.");
            return;
        }

        int adKey = getAdKey();
        if (adKey == 0) {
            Log.v(TAG, "sendAttributionOpenLog. but adKey is 0. means current webView is not CrossPromotionView.");
            return;
        }

        final String gameCode = getTargetGameCode();
        if (TextUtils.isEmpty(gameCode)) {
            Log.v(TAG, "sendAttributionOpenLog. but targetGameCode is empty. means current webView is not CrossPromotionView.");
            return;
        }

        PromotionLog.impression(activity.getApplicationContext(), adKey, gameCode, playerID);
        Log.v(TAG, "sendAttributionOpenLog sent.");
    }

    /**
     * When the checkbox is ticked, saves a record holding the current date as an eight-digit
     * yyyyMMdd string and the entry's fileUrl through PromotionDataManager.saveTransaction. It
     * reads checkBox directly, so initCheckBox must have bound it.
     */
    private void processDoNotShowToday(JSONObject currentPromotion) {
        if (null == currentPromotion) return;

        final boolean isDoNotShowToday = checkBox.isChecked();

        if (isDoNotShowToday) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            String currentDate = dateFormat.format(new Date());

            JSONObject transactionObject = new JSONObject();

            try {
                transactionObject.put("date", currentDate);
                String urlString = currentPromotion.optString("fileUrl", "");
                transactionObject.put("promotionUrl", urlString);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.v(TAG, "User clicked checkbox. save info.\n" + transactionObject);

            PromotionDataManager.saveTransaction(activity.getApplicationContext(), transactionObject);
        }
    }

    private String checkValidProtocol(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        Matcher matcher = protocolPattern.matcher(url);
        String protocol = null;
        if (matcher.lookingAt()) {
            protocol = matcher.group();
        }

        if (TextUtils.isEmpty(protocol)) {
            return url;
        }

        if (protocol.equals("http") && !url.startsWith("http:")) {
            return url.replaceFirst("http", "http:");
        } else if (protocol.equals("https") && !url.startsWith("https:")) {
            return url.replaceFirst("https", "https:");
        }

        return url;
    }

    protected String getDomain(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        int start = url.indexOf("://");
        if (-1 == start) {
            return null;
        }
        start += 3;

        String domainString = url.substring(start);
        int index = domainString.indexOf("/");
        if (-1 == index) {
            index = domainString.indexOf("?");
            if (-1 == index) {
                return domainString;
            }

            return domainString.substring(0, index);
        }

        return domainString.substring(0, index);
    }

    /**
     * Recycles every decoded bitmap and forgets the ImageViews. Drawing a recycled bitmap throws,
     * so callers remove or replace the views that show them.
     */
    private void clearImageViewData() {
        for (Bitmap bitmap : currentBitmap) {
            bitmap.recycle();
        }

        currentBitmap.clear();
        currentImageView.clear();
    }

    /**
     * Below Honeycomb only, sets the session's promotion cookie map for each non-empty fileUrl,
     * keyed by the full URL.
     */
    private void setCookiesForGingerbread() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return;
        }

        for (int i = 0; i < promotionList.size(); i++) {
            String url = promotionList.get(i).optString("fileUrl", "");

            if (TextUtils.isEmpty(url)) {
                continue;
            }

            Map<String, String> map = SessionImpl.getInstance().getCookieForPromotionView();
            CookieHelper.setCookies(activity.getApplicationContext(), url, map);
        }
    }

    /**
     * Starts loading every web entry from currentIndex on; image entries and entries without a
     * fileUrl are skipped. It relies on viewList having one view per promotion at the same index,
     * which initPromotionViews builds.
     */
    private void loadWebViews() {
        for (int i = currentIndex; i < viewList.size(); i++) {
            JSONObject object = promotionList.get(i);
            View view = viewList.get(i);

            if (null == object || null == view) {
                continue;
            }

            if (!(view instanceof WebView)) {
                continue;
            }

            final WebView webView = (WebView) view;

            String url = object.optString("fileUrl");
            if (TextUtils.isEmpty(url)) {
                continue;
            }

            webView.loadUrl(url);
        }
    }

    /**
     * Creates the chrome client shared by all WebViews. It provides native dialogs for alert and
     * confirm, progress updates, full-screen custom views in fullScreenView, a window.open
     * redirect, and title updates.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initWebChromeClient() {
        webChromeClient = new WebChromeClient() {

            // The custom view shown full screen and its callback, kept so onHideCustomView can
            // remove it. Only one is held at a time.
            private View customView;
            private CustomViewCallback customViewCallback;

            // <script> 태그의 alert를 처리
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Returning true means this client answers the page. Every path confirms or
                // cancels the JsResult, because the page's script waits for an answer. A missing
                // or finishing Activity cancels instead of showing a dialog.
                if (null == activity) {
                    Log.w(TAG, "onJsAlert. activity is null");
                    result.cancel();
                    return true;
                }

                if (activity.isFinishing()) {
                    Log.w(TAG, "onJsAlert. activity is finishing");
                    result.cancel();
                    return true;
                }

                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });

                dialog.create().show();

                return true;
            }

            // <script> 태그의 confirm를 처리
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // OK confirms; Cancel and dismissing the dialog both cancel, so the page's
                // confirm() returns false for either.
                if (null == activity) {
                    Log.w(TAG, "onJsConfirm. activity is null");
                    result.cancel();
                    return true;
                }

                if (activity.isFinishing()) {
                    Log.w(TAG, "onJsConfirm. activity is finishing");
                    result.cancel();
                    return true;
                }

                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        });

                dialog.create().show();

                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress from any WebView, including ones preloading in the background, is
                // applied while the bar is visible.
                if (null != progressBar && progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                Log.d(TAG, "onShowCustomView");
                // A second request while one is showing is refused at once through its callback.
                // Otherwise the view goes onto the black fullScreenView layer and is remembered.
                if (null != customView && null != callback) {
                    callback.onCustomViewHidden();
                    return;
                }

                if (null != fullScreenView) {
                    fullScreenView.setVisibility(View.VISIBLE);
                    fullScreenView.addView(view);
                }

                customView = view;
                customViewCallback = callback;
            }

            @Override
            public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
                // The requested orientation is ignored; this delegates to the two-argument form.
                onShowCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                Log.d(TAG, "onHideCustomView");

                // Removes the stored custom view and tells WebView it is hidden; nothing happens
                // when none is shown.
                if (null == customView) {
                    return;
                }

                if (null == fullScreenView) {
                    return;
                }

                fullScreenView.setVisibility(View.GONE);
                fullScreenView.removeView(customView);
                if (null != customViewCallback) {
                    customViewCallback.onCustomViewHidden();
                }

                customView = null;
            }

            @Override
            public boolean onCreateWindow(final WebView currentWebView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Hands window.open a throwaway WebView. On its first onPageStarted it routes the
                // URL through checkUrlLoading, loads it in the opening view if not handled, then
                // stops itself.
                Log.v(TAG, "onCreateWindow");
                WebView newWebView = new WebView(activity);
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        if (null != currentWebView) {
                            if (!checkUrlLoading(currentWebView,url)) {
                                currentWebView.loadUrl(url);
                            }
                        }

                        if (null != view) {
                            view.stopLoading();
                        }
                    }
                });

                // The new WebView must be set on the message's WebViewTransport and the message
                // sent, or the window request is not completed.
                if (null != resultMsg) {
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;

                    if (null != transport) {
                        transport.setWebView(newWebView);
                    }

                    resultMsg.sendToTarget();
                }

                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                Log.v(TAG, "onReceivedTitle. title: " + title);
                // Goes through setTitleText, which ignores titles from views not on screen.
                setTitleText(view, title);
            }
        };
    }

    /**
     * Creates the client shared by all WebViews. It tracks per-entry load state, toggles the
     * progress, back/forward and refresh/stop controls only for the view on screen, and after each
     * finished load shows the content or the error overlay and records failing URLs.
     */
    private void initWebViewClient() {
        webViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.v(TAG, "onPageStarted " + url);

                // Only views in viewList have a state slot; the link WebView gives index -1 and is
                // ignored.
                setCurrentViewState(view, ViewState.Loading);

                View currentView = getCurrentView();
                if (null != currentView && currentView instanceof WebView && currentView == view) {
                    setProgressBar(View.VISIBLE);

                    setBackForward(view);
                    setFloatingBack(view);
                    setStop();
                }

                super.onPageStarted(view, url, favicon);
            }

            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.v(TAG, "shouldOverrideUrlLoading " + url);

                setCurrentViewState(view, ViewState.Loading);

                // A URL handled by checkUrlLoading returns true so the WebView does not load it;
                // otherwise the default implementation decides.
                boolean delegate = checkUrlLoading(view, url) || super.shouldOverrideUrlLoading(view, url);

                return delegate;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.v(TAG, "onReceivedError " + failingUrl);

                // Marks the view LoadFail so the following onPageFinished treats it as an error.
                // The link WebView has no slot, so its failure is carried by
                // isImageLinkWebViewError. The progress bar and mainView are reset directly here.
                if (progressBar.getVisibility() != View.GONE) {
                    progressBar.setVisibility(View.GONE);
                }

                if (mainView.getVisibility() != View.VISIBLE) {
                    mainView.setVisibility(View.VISIBLE);
                }

                if (isShowLinkWebView) {
                    if (linkWebView == view) {
                        isImageLinkWebViewError = true;
                    }
                }

                setCurrentViewState(view, ViewState.LoadFail);

                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.v(TAG, "onPageFinished " + url);

                // An error is either a LoadFail state from onReceivedError or a pending link-page
                // error, which is consumed here so it applies to one load only.
                boolean isError = isViewError(view);

                if (isShowLinkWebView) {
                    if (linkWebView == view) {
                        if (isImageLinkWebViewError) {
                            isImageLinkWebViewError = false;

                            isError = true;
                        }
                    }
                }

                // A failed load stays LoadFail until the next onPageStarted sets Loading.
                if (!isError) {
                    setCurrentViewState(view, ViewState.LoadSuccess);
                }

                boolean isCurrentView = false;
                final View currentView = getCurrentView();
                if (null != currentView) {
                    if (currentView instanceof WebView) {
                        if (currentView == view) {
                            // The scroll hint is hidden and then shown again only for a successful
                            // page that is not type 3, which restarts its animation.
                            setDownUiVisibility(View.GONE);
                            if (ViewState.LoadSuccess == getCurrentViewState()) {
                                JSONObject object = getCurrentPromotion();

                                int webViewTypeCd = object.optInt("webViewTypeCd", -1);

                                if (webViewTypeCd != 3) {
                                    //webViewTypeCd가 3인 경우 DownUi Animation 안띄우게...
                                    setDownUiVisibility(View.VISIBLE);
                                }

                                if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT
                                        && webViewTypeCd == 3
                                        && object.optString("fileUrl").equalsIgnoreCase(url)) {
                                    Log.d(TAG, "call callLoadDeeplink() for KITKAT");
                                    view.loadUrl("javascript:callLoadDeeplink()");
                                }
                            }

                            // Controls are synced only for the view on screen; background pages
                            // finishing do not touch them.
                            setProgressBar(View.GONE);
                            setBackForward(view);
                            setFloatingBack(view);
                            setRefresh();

                            isCurrentView = true;
                        }
                    } else {
                        if (isShowLinkWebView) {
                            if (linkWebView == view) {
                                setDownUiVisibility(View.GONE);

                                if (!isError) {
                                    setDownUiVisibility(View.VISIBLE);
                                }

                                // The first finished load after setLinkWebViewUI clears history,
                                // so back cannot reach an earlier link or the blank page.
                                if (isClearLinkViewHistory) {
                                    if (null != linkWebView) {
                                        linkWebView.clearHistory();
                                    }

                                    isClearLinkViewHistory = false;
                                }

                                setProgressBar(View.GONE);
                                setBackForward(view);
                                setFloatingBack(view);
                                setRefresh();

                                isCurrentView = true;
                            }
                        }
                    }
                }

                if (isError) {
                    Log.v(TAG, "isErrorViewEnable " + isErrorViewEnable);
                    // The overlay replaces the content only when the failing view is on screen and
                    // the entry is web based. In every error case the URL is recorded below, so
                    // showCurrentView can bring the overlay back when switching to that entry.
                    if (isErrorViewEnable && isCurrentView) {
                        if (null != mainView) {
                            if (mainView.getVisibility() != View.GONE) {
                                mainView.setVisibility(View.GONE);
                            }
                        }

                        if (null != errorView) {
                            if (errorView.getVisibility() != View.VISIBLE) {
                                errorView.setVisibility(View.VISIBLE);
                            }
                        }

                        if (null != titleTextView) {
                            if (titleTextView.getVisibility() != View.INVISIBLE) {
                                titleTextView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                    if (null != view) {
                        if (view.getVisibility() == View.VISIBLE) {
                            if (!isShowLinkWebView) {
                                // A failing promotion WebView is hidden, while the link WebView
                                // stays visible.
                                view.setVisibility(View.INVISIBLE);
                            }
                        }
                    }

                    if (null != webViewLayout) {
                        if (webViewLayout.getVisibility() != View.GONE) {
                            webViewLayout.setVisibility(View.GONE);
                        }
                    }

                    // Each failing URL is listed once; the success branch removes it again.
                    if (!errorPromotionUrlList.contains(url)) {
                        errorPromotionUrlList.add(url);
                    }
                } else {
                    if (null != mainView) {
                        if (mainView.getVisibility() != View.VISIBLE) {
                            mainView.setVisibility(View.VISIBLE);
                        }
                    }

                    if (null != view) {
                        if (view.getVisibility() != View.VISIBLE) {
                            view.setVisibility(View.VISIBLE);
                        }
                    }

                    if (null != errorView) {
                        if (errorView.getVisibility() != View.GONE) {
                            errorView.setVisibility(View.GONE);
                        }
                    }

                    if (null != titleTextView) {
                        if (titleTextView.getVisibility() != View.VISIBLE) {
                            titleTextView.setVisibility(View.VISIBLE);
                        }
                    }

                    // webViewLayout is shown again only when the current entry is a WebView, so a
                    // successful link page does not reveal promotion WebViews behind an image
                    // entry.
                    if (null != currentView && currentView instanceof WebView) {
                        if (null != webViewLayout) {
                            if (webViewLayout.getVisibility() != View.VISIBLE) {
                                webViewLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    // A later successful load of the same URL clears its error record.
                    errorPromotionUrlList.remove(url);
                }

                // Cutout insets captured earlier are pushed to each newly loaded page.
                checkWindowInsets();

                // The title is also taken from the finished page, subject to setTitleText's
                // on-screen check.
                if (null != view) {
                    String title = view.getTitle();
                    setTitleText(view, title);
                }

                super.onPageFinished(view, url);
            }
        };
    }

    /**
     * Shows or hides the bar only when configured, and resets progress to 0 on each call so a new
     * load starts empty.
     */
    private void setProgressBar(int visibility) {
        if (null != configuration) {
            if (configuration.isUseProgressBar()) {
                if (null != progressBar) {
                    progressBar.setProgress(0);
                    progressBar.setVisibility(visibility);
                }
            }
        }
    }

    /**
     * The floating back button is used only when the controller bar is off. It is visible exactly
     * when the given view can go back, and hidden for a null view.
     */
    private void setFloatingBack(WebView webView) {
        if (null != configuration) {
            if (!configuration.isUseControllerBar() && configuration.isUseFloatingBackButton()) {
                if (null != floatingBackButton) {
                    if (null != webView && webView.canGoBack()) {
                        floatingBackButton.setVisibility(View.VISIBLE);
                    } else {
                        floatingBackButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Enables back and forward to match the view's history, only for buttons the configuration
     * turns on.
     */
    private void setBackForward(WebView webView) {
        if (null != configuration) {
            if (configuration.isUseControllerBar()) {
                if (null != controllerLayout) {
                    if (configuration.getControllerBarConfiguration().isUseBack()) {
                        if (null != backPressedButton) {
                            if (null != webView && webView.canGoBack()) {
                                backPressedButton.setEnabled(true);
                            } else {
                                backPressedButton.setEnabled(false);
                            }
                        }
                    }

                    if (configuration.getControllerBarConfiguration().isUseForward()) {
                        if (null != forwardButton) {
                            if (null != webView && webView.canGoForward()) {
                                forwardButton.setEnabled(true);
                            } else {
                                forwardButton.setEnabled(false);
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Shows refresh and hides stop once loading ends; setStop does the reverse when loading
     * starts. Both need both buttons bound.
     */
    private void setRefresh() {
        if (null != configuration) {
            if (configuration.isUseControllerBar()) {
                if (null != controllerLayout) {

                    if (configuration.getControllerBarConfiguration().isUseRefresh()) {
                        if (null != refreshButton) {
                            if (null != stopButton) {
                                refreshButton.setVisibility(View.VISIBLE);
                                stopButton.setVisibility(View.GONE);
                            }
                        }
                    }

                }
            }
        }
    }

    private void setStop() {
        if (null != configuration) {
            if (configuration.isUseControllerBar()) {
                if (null != controllerLayout) {

                    if (configuration.getControllerBarConfiguration().isUseRefresh()) {
                        if (null != refreshButton) {
                            if (null != stopButton) {
                                stopButton.setVisibility(View.VISIBLE);
                                refreshButton.setVisibility(View.GONE);
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Renders an image entry from its stored HTML. Each <img src="..."> becomes an ImageView with
     * a bitmap decoded from the app files directory, and the i-th <a href="..."> becomes that
     * image's tap target. The work runs in a one-shot global layout listener, so imageViewLayout
     * has a measured width. Missing images, no images, low memory or a failed decode close the
     * entry.
     */
    private void setImageViewData(final String data, final View layoutView) {

        ((ViewGroup) layoutView).removeAllViews();

        // The listener removes itself first, so later layout passes do not rebuild the images.
        imageViewLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    imageViewLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    //noinspection deprecation
                    imageViewLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                boolean canShowImageView = true;
                if (TextUtils.isEmpty(data)) {
                    canShowImageView = false;
                } else {

                    canShowImageView = checkImageViewData(data);
                }
                if (!canShowImageView) {
                    Log.w(TAG, "CLOSE WEBVIEW, CAUSE : IMAGE NOT FOUND");
                    close();
                    return;
                }


                final JSONObject currentPromotion = getCurrentPromotion();
                if (null == currentPromotion) {
                    Log.w(TAG, "CLOSE WEBVIEW, CAUSE : currentPromotion is null");
                    close();
                    return;
                }

                List<String> urlList = new ArrayList<String>();
                List<String> linkList = new ArrayList<String>();

                // Same patterns as checkImageViewData, so tags must use exactly that spelling with
                // double quotes.
                Pattern patternImg = Pattern.compile("(?<=<img src=\")[^\"]*");
                Matcher matcherImg = patternImg.matcher(data);
                while (matcherImg.find()) {
                    urlList.add(matcherImg.group());
                }

                Pattern patternLink = Pattern.compile("(?<=<a href=\")[^\"]*");
                Matcher matcherLink = patternLink.matcher(data);
                while (matcherLink.find()) {
                    linkList.add(matcherLink.group());
                }

                if (urlList.size() == 0) {
                    close();
                    return;
                }
                // Display size in pixels from the deprecated getWidth and getHeight of the default
                // display, used to pick a sampling base.
                WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                Display resol = wm.getDefaultDisplay();
                int resolutionWidth = resol.getWidth();
                int resolutionHeight = resol.getHeight();

                for (int i = 0; i < urlList.size(); i++) {
                    String url = urlList.get(i);

                    // Images and links pair by position. An image without a matching link gets no
                    // tap handler.
                    String linkUrl = null;
                    try {
                        linkUrl = linkList.get(i);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                    String[] nameArray = url.split("/");
                    String name = nameArray[nameArray.length - 1];

                    // inJustDecodeBounds reads only the dimensions, without allocating pixels.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(activity.getApplicationContext().getFilesDir() + "/" + name, options);
                    int imageWidth = options.outWidth;
                    int imageHeight = options.outHeight;

                    // The base is the smaller of the integer width and height ratios to the
                    // screen. A 2160x7680 image on a 1080x1920 screen gives 2 and 4, so base 2. An
                    // image narrower than the screen gives 0, which checkHeapSize treats as 1.
                    int widthSampling = imageWidth / resolutionWidth;
                    int heightSampling = imageHeight / resolutionHeight;

                    int standardSampling = 1;

                    if (widthSampling > heightSampling) {
                        standardSampling = heightSampling;
                    } else {
                        standardSampling = widthSampling;
                    }

                    boolean canLoadBitmap = true;
                    canLoadBitmap = checkHeapSize(imageWidth, imageHeight, standardSampling);

                    if (!canLoadBitmap) {
                        Log.w(TAG, "CLOSE WEBVIEW, CAUSE : LOW MEMORY");
                        close();
                        return;
                    }

                    options.inJustDecodeBounds = false;
                    // inSampleSize comes from checkHeapSize. inPurgeable only applies on older
                    // platforms and is ignored on newer ones.
                    options.inSampleSize = bitmapSamplingValue;
                    options.inPurgeable = true;
                    options.inDither = false;

                    final Bitmap bitmap = BitmapFactory.decodeFile(activity.getApplicationContext().getFilesDir() + "/" + name, options);

                    if (null == bitmap) {
                        Log.w(TAG, "CLOSE WEBVIEW CAUSE : BITMAP IS NULL");
                        //if bitmap is null, this don't work anything. close it
                        File deleteFile = new File(activity.getFilesDir() + "/" + name);
                        if (deleteFile.exists()) {
                            Boolean resultDeleteImage = deleteFile.delete();
                            Log.v(TAG, "file is deleted : " + resultDeleteImage);
                        }

                        // A failed decode also deletes the image file and the entry's HTML file
                        // before closing.
                        File deleteFileHtml = new File(context.getFilesDir(), getFileNameFromUrl(currentPromotion));
                        if (deleteFileHtml.exists()) {
                            Boolean resultDeleteHtml = deleteFileHtml.delete();
                            Log.v(TAG, "html file is deleted : " + resultDeleteHtml);
                        }
                        close();
                        return;
                    }

                    currentBitmap.add(bitmap);

                    // Scales to the layout width, keeping the aspect ratio: layout 720 px and
                    // bitmap 1080x3840 give 720 * 3840 / 1080 = 2560 px. This value feeds
                    // checkDownUiVisible now; the inner listener recomputes it once the image is
                    // laid out.
                    int imageLayoutWidth = imageViewLayout.getWidth();
                    final int dst_imageWidth = bitmap.getWidth();
                    final int dst_imageHeight = bitmap.getHeight();
                    final int height = (imageLayoutWidth * dst_imageHeight) / dst_imageWidth;

                    final ImageView imageView = new ImageView(activity);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    // Height and bitmap are set after layout, so the width read is final.
                    imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                imageViewLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                //noinspection deprecation
                                imageViewLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }

                            int layoutWidth = imageViewLayout.getWidth();
                            int resizedLayoutHeight = (layoutWidth * dst_imageHeight) / dst_imageWidth;

                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                            layoutParams.height = resizedLayoutHeight;
                            imageView.setLayoutParams(layoutParams);

                            imageView.setImageBitmap(bitmap);
                        }
                    });
                    currentImageView.add(imageView);

                    if (!TextUtils.isEmpty(linkUrl)) {
                        final String destinationUrl = linkUrl;
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isCrossPromotionView(currentPromotion)) {
                                    sendAppClick();
                                }

                                Uri uri = Uri.parse(destinationUrl);
                                if (null == uri) {
                                    Log.w(TAG, "Uri.parse(url) is null.");
                                    return;
                                }

                                String scheme = uri.getScheme();
                                String host = uri.getHost();
                                String path = uri.getPath();

                                Log.d(TAG, "scheme: " + scheme + ", host: " + host + ", path: " + path);

                                if (TextUtils.isEmpty(scheme)) {
                                    Log.d(TAG, "scheme is null of empty.");
                                    return;
                                }

                                if (scheme.equalsIgnoreCase(PromotionDeepLinkManager.getScheme())) {

                                    // ===================================== NMWEB PROTOCOL =====================================

                                    if (TextUtils.isEmpty(host)) {
                                        Log.w(TAG, "host is null or empty");
                                        return;
                                    }

                                    if (host.equalsIgnoreCase("nmwebview")) {

                                        if (TextUtils.isEmpty(path)) {
                                            Log.w(TAG, "path is null or empty");
                                            return;
                                        }

                                        Mode mode = Mode.Default;
                                        switch (path) {
                                            case "/show":
                                                mode = Mode.Show;
                                                break;
                                            case "/run":
                                                mode = Mode.Run;
                                                break;
                                            case "/purchase":
                                                mode = Mode.Purchase;
                                                break;
                                            case "/reward":
                                                mode = Mode.Reward;
                                                break;
                                            case "/paste":
                                                mode = Mode.Paste;
                                                break;
                                            case "/skulist":
                                                mode = Mode.SkuList;
                                                break;
                                        }

                                        switch (mode) {
                                            case Show: {
                                                String openUrlString = uri.getQueryParameter("url");

                                                Log.d(TAG, "/show url:" + openUrlString);

                                                if (TextUtils.isEmpty(openUrlString)) {
                                                    Log.d(TAG, "/show url is null or empty");
                                                    reportResult("DEEPLINK", -5211201, "url is null or empey");
                                                    return;
                                                }

                                                sendClickLog(2, "");

                                                int adKey = getAdKey();

                                                Uri deepLinkUri = Uri.parse((adKey != 0) ? ReferralReceiver.makeReferralUrl(openUrlString, adKey) : openUrlString);
                                                PromotionDeepLinkManager.startDeepLink(deepLinkUri);
                                                break;
                                            }

                                            case Run: {
                                                String gameCode = uri.getQueryParameter("gamecode");
                                                Log.d(TAG, "/run gameCode:" + gameCode);

                                                if (TextUtils.isEmpty(gameCode)) {
                                                    Log.d(TAG, "/run gameCode is null or empty");
                                                    reportResult("DEEPLINK", -5211200, "gameCode is null or empty");
                                                    return;
                                                }

                                                sendClickLog(3, "");

                                                String gameInfoUrl = SessionImpl.getInstance().getUrl("gameInfoUrl");

                                                DialogUtility.showRunorInstallGame(activity, gameInfoUrl, gameCode, getAdKey(),
                                                        new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                sendWebViewCloseLog(4);
                                                                close();
                                                            }
                                                        });
                                                break;
                                            }

                                            case Purchase: {

                                                String productId = uri.getQueryParameter("productCode");
                                                purchaseCallback = uri.getQueryParameter("callback");

                                                if (TextUtils.isEmpty(productId)) {
                                                    Log.d(TAG, "/purchase productCode is null or empty");
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (null != resourceContext) {
                                                                try {
                                                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                                                    String errorMessage = resourceContext.getString(Utils.getStringId(resourceContext, "nm_promotion_v2_purchase_fail"));
                                                                    String okayMessage = resourceContext.getString(Utils.getStringId(resourceContext, "nm_promotion_v2_confirm"));
                                                                    builder.setMessage(errorMessage);
                                                                    builder.setPositiveButton(okayMessage, null);

                                                                    if (!activity.isFinishing()) {
                                                                        builder.create().show();
                                                                    }
                                                                } catch (Resources.NotFoundException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }
                                                    });

                                                    reportResult("DEEPLINK", -5211202, "productCode is null or empty");

                                                    return;
                                                }

                                                int seq = 0;
                                                if (null != currentPromotion) {
                                                    seq = currentPromotion.optInt("seq", 0);
                                                }
                                                String trackingId = "";
                                                if (null != trackingIdList && trackingIdList.size() > currentIndex) {
                                                    trackingId = trackingIdList.get(currentIndex);
                                                }

                                                Uri purchaseUri = PromotionDeepLinkManager.getPurchaseUri(trackingId, productId, seq, Promotion.getInstance().getTargetingToken(seq, productId));

                                                PromotionDeepLinkManager.startDeepLink(purchaseUri);

                                                sendClickLog(5, productId);
                                                break;
                                            }

                                            case Reward: {
                                                if (uiViewListener != null) {
                                                    uiViewListener.onRewarded();
                                                }

                                                String rewardCallbackString = uri.getQueryParameter("callback");
                                                if (!TextUtils.isEmpty(rewardCallbackString)) {
                                                    linkWebView.loadUrl("javascript:" + rewardCallbackString + "()");
                                                }
                                                break;
                                            }

                                            case Paste: {
                                                String clipDataCallbackString = uri.getQueryParameter("callback");

                                                String clipData = Utils.getClipData(activity);
                                                Log.v("clipData", clipData);

                                                if (!TextUtils.isEmpty(clipDataCallbackString)) {
                                                    if (!TextUtils.isEmpty(clipData)) {
                                                        linkWebView.loadUrl("javascript:" + clipDataCallbackString + "(" + JSONObject.quote(clipData) + ")");
                                                    } else {
                                                        Log.w(TAG, "clipData is null or empty");
                                                        reportResult("DEEPLINK", -5211203, "clipData is null or empty");
                                                    }
                                                } else {
                                                    reportResult("DEEPLINK", -5211204, "callbackString is null or empty");
                                                }
                                                break;
                                            }

                                            case SkuList: {
                                                String skuList = PromotionDataManager.getSkuList(context);
                                                Log.d(TAG, "skuList: " + skuList);

                                                if (!TextUtils.isEmpty(skuList)) {
                                                    String jsEventString = "javascript:(function(){window.sessionStorage.setItem('SkuList','" + skuList + "');})()";
                                                    linkWebView.loadUrl(jsEventString);
                                                }

                                                String callbackString = uri.getQueryParameter("callback");
                                                if (!TextUtils.isEmpty(callbackString)) {
                                                    linkWebView.loadUrl("javascript:" + callbackString + "()");
                                                }
                                                break;
                                            }

                                            default: {
                                                Log.w(TAG, "undefined path.");
                                                break;
                                            }
                                        }
                                    } else if (host.equalsIgnoreCase("app.event.manager")) {
                                        // Unlike checkUrlLoading, this path closes through
                                        // Promotion.getInstance().close() instead of closeAll.
                                        sendClickLog(4, "");
                                        sendWebViewCloseLog(3);
                                        PromotionDeepLinkManager.startDeepLink(uri);

                                        Promotion.getInstance().close();
                                        Promotion.getInstance().setIsCalledPromotion(false);
                                    } else {
                                        // Other hosts get the close marker and callback parameter
                                        // just as in checkUrlLoading, then start; the dialog stays
                                        // open.
                                        Uri modifiedUri = PromotionDeepLinkManager.appendClose(destinationUrl);

                                        String callback = Promotion.getInstance().getCallback();

                                        Uri appendedUri = PromotionDeepLinkManager.appendCallback(modifiedUri.toString(), TextUtils.isEmpty(callback) ? PROMOTION_SCHEME : callback);

                                        PromotionDeepLinkManager.startDeepLink(appendedUri);

                                        sendClickLog(4, "");
                                    }
                                } else if (scheme.equalsIgnoreCase("intent")) {
                                    Intent intent = null;
                                    try {
                                        intent = Intent.parseUri(destinationUrl, Intent.URI_INTENT_SCHEME);
                                        restrictToBrowsable(intent);
                                        activity.startActivity(intent);
                                    } catch (URISyntaxException e) {
                                        e.printStackTrace();
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();

                                        if (null != intent) {
                                            String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                                            if (!TextUtils.isEmpty(fallbackUrl)) {
                                                // With no app for the intent, the fallback URL opens
                                                // in the link WebView.
                                                linkWebView.loadUrl(fallbackUrl);
                                                return;
                                            }

                                            String packageId = intent.getPackage();
                                            if (!TextUtils.isEmpty(packageId)) {
                                                try {
                                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId)));
                                                } catch (ActivityNotFoundException e1) {
                                                    e1.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                } else if (scheme.equalsIgnoreCase("kakaotalk")) {
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(destinationUrl));
                                        activity.startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        try {
                                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.talk")));
                                        } catch (ActivityNotFoundException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                } else if (scheme.equalsIgnoreCase("market")) {
                                    String urlString = destinationUrl;

                                    int adKey = getAdKey();
                                    if (adKey != 0) {
                                        urlString = ReferralReceiver.makeReferralUrl(destinationUrl, adKey);
                                    }

                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                                        activity.startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                } else if (destinationUrl.startsWith(PROMOTION_SCHEME)) {
                                    if (host.equals(CLICK_HOST) && path.equals(DEEPLINK_PATH)) {
                                        String deepLinkUrlString = uri.getQueryParameter("url");
                                        if (!TextUtils.isEmpty(deepLinkUrlString)) {
                                            Uri deepLinkUri = Uri.parse(deepLinkUrlString);
                                            PromotionDeepLinkManager.startDeepLink(deepLinkUri);
                                        } else {
                                            Log.e(TAG, "click event: deeplink url is null");
                                        }
                                    }
                                } else if (destinationUrl.startsWith(COMMONWEBSHOP_SCHEME)) {
                                    host.equals(CLICK_HOST);
                                } else {
                                    if (destinationUrl.toLowerCase().contains("http://[run]".toLowerCase())) {
                                        Log.d(TAG, "RUN WINDOW");

                                        sendClickLog(3, "");
                                        String gameCode = destinationUrl.substring(12);
                                        DialogUtility.showRunorInstallGame(activity, gameUrl, gameCode, getAdKey(),
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        sendWebViewCloseLog(4);
                                                        close();
                                                    }
                                                });

                                    } else if (destinationUrl.toLowerCase().contains("http://[blankLink]".toLowerCase())) {
                                        // [blankLink] with its prefix is 18 characters. The rest,
                                        // with any missing colon restored, opens outside the app
                                        // through ACTION_VIEW, with referral wrapping when adKey
                                        // is set.
                                        Log.d(TAG, "NEW WINDOW");

                                        sendClickLog(2, "");
                                        String newUrl = destinationUrl.substring(18);
                                        String validUrl = checkValidProtocol(newUrl);

                                        try {

                                            int adKey = getAdKey();
                                            String urlString = validUrl;
                                            if (adKey != 0) {
                                                urlString = ReferralReceiver.makeReferralUrl(validUrl, adKey);
                                            }

                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                                            activity.startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    } else if (destinationUrl.toLowerCase().contains("http://[userIdLink]".toLowerCase())) {
                                        Log.d(TAG, "USERID WINDOW");

                                        sendClickLog(1, "");
                                        setLinkWebViewUI();

                                        String guestUrl = destinationUrl.substring(19);
                                        String validUrl = checkValidProtocol(guestUrl);

                                        if (validUrl.contains("?")) {
                                            validUrl += "&userId=" + playerID;
                                            linkWebView.loadUrl(validUrl);
                                        } else {
                                            validUrl += "?userId=" + playerID;
                                            linkWebView.loadUrl(validUrl);
                                        }
                                    } else if (destinationUrl.toLowerCase().contains("http://[selfLink]".toLowerCase())) {
                                        // [selfLink] with its prefix is 17 characters. The rest,
                                        // with any missing colon restored, opens in linkWebView.
                                        Log.d(TAG, "CURRENT WINDOW");

                                        sendClickLog(1, "");
                                        setLinkWebViewUI();

                                        String selfUrl = destinationUrl.substring(17);
                                        String validUrl = checkValidProtocol(selfUrl);
                                        linkWebView.loadUrl(validUrl);
                                    } else if (!TextUtils.isEmpty(destinationUrl) && !destinationUrl.startsWith("#")) {
                                        // Any other non-empty link that does not start with #
                                        // opens as is in linkWebView.
                                        Log.d(TAG, "DEFAULT WINDOW");
                                        sendClickLog(1, "");

                                        setLinkWebViewUI();
                                        linkWebView.loadUrl(destinationUrl);
                                    }
                                }
                            }
                        });
                    }

                    ((ViewGroup) layoutView).addView(imageView);

                    // Each image checks the scroll hint against its own height, not the running
                    // total.
                    checkDownUiVisible(height);
                }

                // The open log for an image entry is sent once all its images have been added.
                sendWebViewOpenLog();
            }
        });
    }

    /**
     * In landscape only, adds through post a one-shot scroll listener on mainView's tree that
     * hides the scroll hint on the first scroll. Each call adds another listener, and each removes
     * only itself.
     */
    private void setMainViewScrollChangedListener() {
        if (null == activity) {
            return;
        }

        if (Configuration.ORIENTATION_LANDSCAPE != activity.getResources().getConfiguration().orientation) {
            return;
        }

        if (null == mainView) {
            return;
        }

        final ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                Log.v(TAG, "Scroll changed");

                ViewTreeObserver viewTreeObserver = mainView.getViewTreeObserver();
                if (null != viewTreeObserver && viewTreeObserver.isAlive()) {
                    Log.v(TAG, "Scroll removed");
                    viewTreeObserver.removeOnScrollChangedListener(this);
                }

                setDownUiVisibility(View.GONE);
            }
        };

        mainView.post(new Runnable() {
            @Override
            public void run() {
                mainView.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
            }
        });
    }

    // DownUi는 가로 모드에서만 표시한다.
    private void setDownUiVisibility(int visibility) {
        // Only landscape uses the hint; in portrait this returns before touching the view. Showing
        // restarts the bounce animation and arms the scroll listener, hiding clears the animation,
        // and a call matching the current state does nothing.
        if (null == activity) {
            return;
        }

        if (Configuration.ORIENTATION_LANDSCAPE != activity.getResources().getConfiguration().orientation) {
            return;
        }

        View downView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_down"));
        if (null == downView) {
            Log.w(TAG, "nm_promotion_v2_down is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        if (visibility != downView.getVisibility()) {
            downView.setVisibility(visibility);

            if (View.GONE == visibility) {
                downView.clearAnimation();
            } else if (View.VISIBLE == visibility) {
                startDownUiAnimation(downView);
                setMainViewScrollChangedListener();
            }
        }
    }

    private void startDownUiAnimation(View view) {
        // Moves the view from 30 px above its place down to it over 500 ms. A repeat count of 1
        // plays it twice.
        TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, -30.0f, 0.0f);
        animation.setRepeatCount(1);
        animation.setDuration(500);
        view.startAnimation(animation);
    }

    /**
     * Shows the scroll hint when content is taller than the main view plus a percentage: 35 by
     * default, or a session-provided scrollablePercent. With a 1000 px main view and 35, the
     * threshold is 1000 * 135 / 100 = 1350, so a 1400 px image shows the hint and a 1300 px one
     * does not. A non-numeric value keeps the default.
     */
    private void checkDownUiVisible(int contentViewHeight) {
        if (null == mainView) {
            Log.e(TAG, "mainView is null");
            return;
        }

        int mainViewHeight = mainView.getHeight();
        Log.i(TAG, "contentViewHeight : " + contentViewHeight + "\nmainViewHeight : " + mainViewHeight);

        int scrollablePercent = DEFAULT_DOWN_UI_PERCENT;
        String scrollablePercentString = SessionImpl.getInstance().getUrl("scrollablePercent");
        if (!TextUtils.isEmpty(scrollablePercentString)) {
            try {
                scrollablePercent = Integer.parseInt(scrollablePercentString);
                Log.v(TAG, "scrollablePercent from GMC2 : " + scrollablePercent);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        scrollablePercent += 100;
        int adjustMainViewSize = mainViewHeight * scrollablePercent / 100;
        Log.i(TAG, "adjustMainViewSize : " + adjustMainViewSize);

        if (contentViewHeight > adjustMainViewSize) {
            setDownUiVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes the state at the view's viewList index. Views not in the list, such as the link
     * WebView, are ignored.
     */
    private void setCurrentViewState(View view, ViewState viewState) {
        int index = getIndex(view);

        if (index >= 0) {
            try {
                viewLoadErrorList.set(index, viewState);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * State of the entry on screen, or None once the index is past the list.
     */
    private ViewState getCurrentViewState() {
        try {
            return viewLoadErrorList.get(currentIndex);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return ViewState.None;
    }

    /**
     * True only when the view's slot holds LoadFail. Views not in the list are never in error
     * here; their failures travel through isImageLinkWebViewError.
     */
    private boolean isViewError(View view) {
        int index = getIndex(view);

        if (index >= 0) {
            try {
                ViewState viewState = viewLoadErrorList.get(index);
                if (viewState == ViewState.LoadFail) {
                    return true;
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Identity search through viewList. For image entries, the shared imageViewLayout always
     * matches its first index.
     */
    private int getIndex(View view) {
        if (null == view) {
            return -1;
        }

        if (null == viewList) {
            return -1;
        }

        for (int i = 0; i < viewList.size(); i++) {
            if (viewList.get(i) == view) {
                Log.v(TAG, "view index : " + i + "view : " + view);
                return i;
            }
        }

        return -1;
    }

    /**
     * Calls the callback named by the latest /purchase request with three single-quoted string
     * arguments. It targets the current WebView, or the link page over an image entry. With
     * callback onBuy and values p1, 1.99 and ok it loads javascript:onBuy('p1', '1.99', 'ok').
     * Without a stored callback nothing happens.
     */
    public void sendPurchaseResult(String productCode, String productPrice, String productResult) {
        if (TextUtils.isEmpty(purchaseCallback)) {
            Log.d(TAG, "purchaseCallback is null or empty.");
            return;
        }

        View currentView = getCurrentView();
        if (null == currentView) {
            return;
        }

        if (currentView instanceof WebView) {
            Log.d(TAG, "webview sendPurchaseResult");

            final WebView webView = (WebView) currentView;
            String javascriptString = "javascript:" + purchaseCallback + "('" + productCode + "', '" + productPrice + "', '" + productResult + "')";
            webView.loadUrl(javascriptString);
        } else {
            if (isShowLinkWebView) {
                if (null != linkWebView && linkWebView.getVisibility() == View.VISIBLE) {
                    Log.d(TAG, "linkWebView sendPurchaseResult");

                    String javascriptString = "javascript:" + purchaseCallback + "('" + productCode + "', '" + productPrice + "', '" + productResult + "')";
                    linkWebView.loadUrl(javascriptString);
                }
            }
        }
    }

    /**
     * Sends a status to a crash reporter class looked up by name through reflection. If the class
     * or its reportPlatformLog method is missing, the exception is ignored and nothing is sent. An
     * empty category or status 0 is not reported.
     */
    private void reportResult(String category, int statusCode, String message) {
        if (TextUtils.isEmpty(category)) {
            return;
        }

        if (statusCode == 0) {
            return;
        }

        try {
            Class reporterClass = Class.forName("net.zalvovan.crash.CrashReporter");
            if (null != reporterClass) {
                Method method = reporterClass.getDeclaredMethod("reportPlatformLog", String.class, String.class, int.class, String.class);
                method.invoke(null, category, "PROMOTION_DOMAIN", statusCode, message);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Orders by ascending priority, with missing values read as 0: priorities 3, none and 1 sort
     * to none, 1, 3. Collections.sort is stable, so equal priorities keep their given order.
     */
    private class PromotionPriorityCompare implements Comparator<JSONObject> {
        @Override
        public int compare(JSONObject lhs, JSONObject rhs) {
            int lhsPriority = lhs.optInt("priority", 0);
            int rhsPriority = rhs.optInt("priority", 0);

            if (lhsPriority > rhsPriority) {
                return 1;
            } else if (lhsPriority < rhsPriority) {
                return -1;
            }

            return 0;
        }
    }

    /**
     * Load state per entry. None before any load, Loading from onPageStarted or
     * shouldOverrideUrlLoading, then LoadSuccess from onPageFinished or LoadFail from
     * onReceivedError. Image entries stay None.
     */
    private enum ViewState {
        None,
        Loading,
        LoadSuccess,
        LoadFail
    }

    /**
     * Actions for the nmwebview host, chosen from the URL path. Default covers any path not
     * listed.
     */
    private enum Mode {
        Default,
        Show,
        Run,
        Purchase,
        Reward,
        Paste,
        SkuList
    }

}
