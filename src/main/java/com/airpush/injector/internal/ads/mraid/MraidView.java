/*
 * Hosts an MRAID 2.0 ad creative in a WebView. It injects a JavaScript `mraid` object, pushes
 * device geometry and state into it, and routes the creative's calls back to native code through a
 * bridge registered as native_js. Most bridge methods record a tracking event and forward to the
 * MraidListener given at construction, either as a callback or as an AdResult action. Actions that
 * leave the ad (open, download, SMS, dialer, and non-http navigation) are held back until the
 * touched flag flips on the first finger lift. Every script goes through evaluateJs, which posts
 * it to the view's queue, so scripts run in the order they were submitted.
 */
package com.airpush.injector.internal.ads.mraid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.ads.Logger;
import app.device.info.DeviceInfo;
import com.airpush.injector.internal.ads.action.AdResult;
import com.airpush.injector.internal.ads.action.CalendarEventAction;
import com.airpush.injector.internal.ads.action.DialerAction;
import com.airpush.injector.internal.ads.action.DownloadAppAction;
import com.airpush.injector.internal.ads.action.LocationAction;
import com.airpush.injector.internal.ads.action.OpenUrlAction;
import com.airpush.injector.internal.ads.action.PlayVideoAction;
import com.airpush.injector.internal.ads.action.SmsAction;

import java.net.URISyntaxException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

@Deprecated
public class MraidView extends WebView {
    /**
     * Set on the first ACTION_UP and never cleared. The open, downloadApp, sendSms and showDialer
     * bridge methods, and non-http navigation, do nothing while it is false. It is atomic because
     * bridge methods run on the WebView's JavaScript thread while the touch listener runs on the
     * UI thread.
     */
    private AtomicBoolean touched = new AtomicBoolean(false);
    /**
     * Window attachment state, combined with visibility in updateViewable to compute the viewable
     * flag sent to script.
     */
    private boolean attached = false;
    /**
     * Lets the ready sequence in onPageFinished run once per view, even if later loads (for
     * example a fallback URL) finish again.
     */
    private AtomicBoolean pageLoaded = new AtomicBoolean(false);
    private MraidListener listener;
    private PackageManager packageManager;
    /**
     * Last value passed to setState, returned by getState.
     */
    private String state;
    /**
     * Expand and close-button properties. The bridge fills them from script JSON,
     * injectInitialState serialises them, and resize hands them to the listener.
     */
    private CloseButtonLayout expandProperties;
    /**
     * Placement type handed to mraid.setPlacementType during the initial injection.
     */
    private String placement;

    /**
     * Order matters here. The bridge is registered before any page can load, so native_js exists
     * when the creative runs. expandProperties is created before injectInitialState reads it. The
     * state calls only queue scripts, which run after the constructor returns.
     */
    public MraidView(Context context, String placement, MraidListener mraidListener) {
        super(context);
        this.listener = mraidListener;
        this.placement = placement;
        packageManager = context.getPackageManager();
        // Hardware acceleration is requested on the host Activity's window. Any failure is
        // swallowed, and the view goes on without it.
        try {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Throwable any)  {
        }
        // Overwritten by setState("loading") below before any caller can read it.
        state = "79";
        // Below API 17 script can reach every public method of the bridge through reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Below that level no bridge is registered, so the mraid methods that forward to
            // native_js have no receiver.
            addJavascriptInterface(getJsInterface(), "native_js");
        }
        expandProperties = new CloseButtonLayout(context);
        configureScrolling();
        configureWebSettings();
        setWebChromeClient(getMraidWebChromeClient());
        setWebViewClient(getMraidWebViewClient());
        setState("loading");
        injectInitialState();
        // Returning false lets the WebView still handle every touch. After the first finger lift
        // the listener removes itself, since touched can only stay true from then on.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    touched.set(true);
                    MraidView.this.setOnTouchListener(null);
                }
                return false;
            }
        });
    }

    /**
     * Each run assigns a new global mraid object whose state lives in closure variables with
     * default values. These cover expand, orientation and resize properties, positions, sizes,
     * supported features, a calendar template and event listeners. Getters return those objects,
     * and action methods forward to native_js.
     */
    private void injectMraidScript() {
        // The setters copy only truthy fields, so a 0, false or empty value never overwrites the
        // current one. For example, setCurrentPosition({x:0,y:10}) changes y and leaves x.
        // addEventListener accepts only ready, stateChange, viewableChange, error and sizeChange.
        // On triggerEvent, ready listeners get no argument, stateChange listeners get the state
        // and viewableChange listeners get the flag.
        evaluateJs("(function(){var e,t,n,i,r,o,s,a,u,h,c,d,f,l,g=Array.prototype.slice;e={width:320,height:480,useCustomClose:!1,isModal:!1},o={allowOrientationChange:!0,forceOrientation:\"none\"},s={width:50,height:50,customClosePosition:\"top-right\",offsetX:0,offsetY:0,allowOffscreen:!0},a={x:0,y:0,width:0,height:0},u={width:0,height:0},h={x:0,y:0,width:0,height:0},c={width:0,height:0},n=\"inline\",d={sms:!1,tel:!1,calendar:!0,storePictures:!0,inlineVideo:!0},l={frequency:\"\",interval:0,expires:\"\",exceptionDates:\"\",daysInWeek:0,daysInMonth:0,daysInYear:0,weeksInMonth:0,monthsInYear:0},f={id:\"\",description:\"\",location:\"\",summary:\"\",start:\"\",end:\"\",status:\"\",transparency:\"\",recurrence:l,reminder:\"\"},i=\"loading\",r=!1,t={},this.mraid={getVersion:function(){return\"2.0\"},getState:function(){return i},isViewable:function(){return r},close:function(){return native_js.close()},open:function(e){return native_js.open(e)},expand:function(){return native_js.expand()},expand:function(e){return null==e||\"\"==e?native_js.expand():native_js.expand(e)},getOrientationProperties:function(){return o},getResizeProperties:function(){return s},getCurrentPosition:function(){return a},getMaxSize:function(){return u},getDefaultPosition:function(){return h},getScreenSize:function(){return c},resize:function(){return native_js.resize()},getPlacementType:function(){return n},getExpandProperties:function(){return e},setExpandProperties:function(t){return native_js.printJSLog(\"expand properties \"+t),t.width&&(e.width=t.width),t.height&&(e.height=t.height),t.useCustomClose&&(e.useCustomClose=t.useCustomClose),native_js.setExpandProperties(JSON.stringify(e))},useCustomClose:function(e){return native_js.useCustomClose(e)},addEventListener:function(e,n){return\"ready\"===e||\"stateChange\"===e||\"viewableChange\"===e||\"error\"===e||\"sizeChange\"===e?(native_js.printJSLog(\"adding event listener for \"+e),(t[e]||(t[e]=[])).push(n)):void 0},removeEventListener:function(){var e,n,i;return e=arguments[0],i=2<=arguments.length?g.call(arguments,1):[],t[e]&&i.length>0?t[e]=function(){var r,o,s,a;for(s=t[e],a=[],r=0,o=s.length;o>r;r++)n=s[r],n!==i[0]&&a.push(n);return a}():delete t[e]},triggerEvent:function(e){var n,o,s,a,u;if(native_js.printJSLog(\"triggerEvent : \"+e),t[e]){for(a=t[e],u=[],o=0,s=a.length;s>o;o++)n=a[o],\"ready\"===e&&n(),\"stateChange\"===e&&n(i),\"viewableChange\"===e?u.push(n(r)):u.push(void 0);return u}},triggerErrorEvent:function(e,n){var i,r,o,s,a;for(s=t.error,a=[],r=0,o=s.length;o>r;r++)i=s[r],a.push(i(e,n));return a},setState:function(e){return i=e,native_js.printJSLog(\"in setState : \"+i),mraid.triggerEvent(\"stateChange\")},setViewable:function(e){return r=e,mraid.triggerEvent(\"viewableChange\")},setOrientationProperties:function(e){return e.allowOrientationChange&&(o.allowOrientationChange=e.allowOrientationChange),e.forceOrientation&&(o.forceOrientation=e.forceOrientation),native_js.setOrientationProperties(JSON.stringify(o))},setResizeProperties:function(e){return e.width&&(s.width=e.width),e.height&&(s.height=e.height),e.customClosePosition&&(s.customClosePosition=e.customClosePosition),e.offsetX&&(s.offsetX=e.offsetX),e.offsetY&&(s.offsetY=e.offsetY),e.allowOffscreen&&(s.allowOffscreen=e.allowOffscreen),native_js.setResizeProperties(JSON.stringify(s))},setCurrentPosition:function(e){e.x&&(a.x=e.x),e.y&&(a.y=e.y),e.width&&(a.width=e.width),e.height&&(a.height=e.height)},setMaxSize:function(e){e.width&&(u.width=e.width),e.height&&(u.height=e.height)},setDefaultPosition:function(e){e.x&&(h.x=e.x),e.y&&(h.y=e.y),e.width&&(h.width=e.width),e.height&&(h.height=e.height)},setScreenSize:function(e){e.width&&(c.width=e.width),e.height&&(c.height=e.height)},supports:function(e){return d[e]},setSupportedFeatures:function(e){e.sms&&(d.sms=e.sms),e.tel&&(d.tel=e.tel),e.calendar&&(d.calendar=e.calendar),e.storePictures&&(d.storePictures=e.storePictures),e.inlineVideo&&(d.inlineVideo=e.inlineVideo)},createCalendarEvent:function(e){return e.id&&(f.id=e.id),e.description&&(f.description=e.description),e.location&&(f.location=e.location),e.summary&&(f.summary=e.summary),e.start&&(f.start=e.start),e.end&&(f.end=e.end),e.status&&(f.status=e.status),e.transparency&&(f.transparency=e.transparency),e.recurrence&&(f.recurrence=e.recurrence),e.reminder&&(f.reminder=e.reminder),native_js.createCalendarEvent(JSON.stringify(f))},playVideo:function(e){return native_js.playVideo(e)},storePicture:function(e,t){return native_js.storePicture(e,t)},setPlacementType:function(e){return n=e},showDialer:function(e){return native_js.showDialer(e)},sendSms:function(e,t){return native_js.sendSms(e,t)},downloadApp:function(e){return native_js.downloadApp(e)},showLocation:function(e,t){return native_js.showLocation(e,t)}}}).call(this);");
    }

    /**
     * Width and height are converted by DeviceInfo.toDp, but x and y are the raw getX/getY values.
     * When called from the constructor the view has not been laid out, so it sends
     * {x:0,y:0,width:0,height:0}. Because the setter ignores zeros, that leaves the script's
     * defaults unchanged.
     */
    private void injectDefaultPosition() {
        try {
            int width = (int) DeviceInfo.toDp(getWidth(), getContext());
            int height = (int) DeviceInfo.toDp(getHeight(), getContext());
            int x = (int) getX();
            int y = (int) getY();
            JSONObject sizeJson = new JSONObject();
            sizeJson.put("x", x);
            sizeJson.put("y", y);
            sizeJson.put("width", width);
            sizeJson.put("height", height);
            evaluateJs("mraid.setDefaultPosition(" + sizeJson + ");");
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
    }

    /**
     * Hides both scroll bars and applies the translucent background.
     */
    private void configureScrolling() {
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        configureBackground();
    }

    /**
     * Requires an Activity context because of the cast; injectMaxSize calls it only in that case.
     * The status bar height is the top of the visible display frame, and the title bar is the
     * content view's top minus that. For example, a frame top of 63 and content top of 63 give 63
     * + 0 = 63.
     */
    private int getStatusAndTitleBarHeight() {
        Rect rectangle = new Rect();
        Window window = ((Activity) getContext()).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight = rectangle.top;
        int titleBarHeight = window.findViewById(Window.ID_ANDROID_CONTENT).getTop() - statusBarHeight;
        Logger.logInfo("StatusBar Height= " + statusBarHeight + " , TitleBar Height = " + titleBarHeight);
        return statusBarHeight + titleBarHeight;
    }

    /**
     * Maximum size is the full display width and the display height minus the status and title
     * bars, both converted to dp. With 1920 px of height and 63 px of bars, 1857 px is converted.
     * Exceptions are printed, and then nothing is sent.
     */
    private void injectMaxSize() {
        try {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;
            int width = (int) DeviceInfo.toDp(screenWidth, getContext());
            int height = (int) DeviceInfo.toDp(screenHeight
                    - (getContext() instanceof Activity ? getStatusAndTitleBarHeight() : 0), getContext());
            JSONObject maxSizeJson = new JSONObject();
            maxSizeJson.put("width", width);
            maxSizeJson.put("height", height);
            evaluateJs("mraid.setMaxSize(" + maxSizeJson + ");");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike injectMaxSize, nothing is subtracted; these are the full display metrics in dp.
     */
    private void injectScreenSize() {
        try {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;
            int width = (int) DeviceInfo.toDp(screenWidth, getContext());
            int height = (int) DeviceInfo.toDp(screenHeight, getContext());
            JSONObject screenSizeDetails = new JSONObject();
            screenSizeDetails.put("width", width);
            screenSizeDetails.put("height", height);
            evaluateJs("mraid.setScreenSize(" + screenSizeDetails + ");");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Disables caching and file/content access, enables JavaScript (needed for the injected mraid
     * object), and, from API 17, lets media play without a user gesture.
     */
    private void configureWebSettings() {
        final WebSettings settings = getSettings();

        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        settings.setLoadWithOverviewMode(true);

        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
    }

    /**
     * Black at alpha 50 of 255 shows behind transparent parts of the creative. setBackground needs
     * API 16, so older versions use the deprecated setter.
     */
    private void configureBackground() {
        final ColorDrawable background = new ColorDrawable(Color.BLACK);
        background.setAlpha(50);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(background);
        } else {
            setBackgroundDrawable(background);
        }
    }

    /**
     * Returns the single instance that the bridge's setExpandProperties mutates, so callers see
     * later updates.
     */
    public CloseButtonLayout getExpandProperties() {
        return expandProperties;
    }

    /**
     * Called once from the constructor. WebView invokes these methods on its JavaScript thread,
     * not the UI thread, so listener implementations receive calls off the main thread.
     */
    MraidBridge getJsInterface() {
        return new MraidBridge() {
            @Override
            @android.webkit.JavascriptInterface
            public void expand() {
                // The no-argument form passes an empty URL. The script also routes expand(null)
                // and expand("") here.
                listener.trackEvent("94"/*Expand*/);
                listener.onExpand("");
            }

            @Override
            @android.webkit.JavascriptInterface
            public void expand(String url) {
                listener.trackEvent("94"/*Expand*/);
                listener.onExpand(url);
            }

            @Override
            @android.webkit.JavascriptInterface
            public void useCustomClose(final boolean useCustomClose) {
                listener.setUseCustomClose(useCustomClose);
            }

            @Override
            @android.webkit.JavascriptInterface
            public void setOrientationProperties(String properties) {
            }

            @Override
            @android.webkit.JavascriptInterface
            public void resize() {
                // The listener gets the current expand properties first. sizeChange is then queued
                // to the script, so it reaches creative listeners after onResize returns.
                listener.onResize(getExpandProperties());
                fireEvent("sizeChange");
                listener.trackEvent("95"/*Resize*/);
            }

            @Override
            @android.webkit.JavascriptInterface
            public void printJSLog(String message) {
                Logger.logInfo(message);
            }

            @Override
            @android.webkit.JavascriptInterface
            public void downloadApp(String fileUrl) {
                // Without a prior touch the call is dropped silently, with no tracking and no
                // error.
                if (!touched.get()) {
                    return;
                }
                // Tracking happens before validation, so a null or empty URL is still counted,
                // then reported through onError.
                listener.trackEvent("77");
                if (fileUrl == null || fileUrl.isEmpty()) {
                    listener.onError();
                } else {
                    listener.handleAction(new DownloadAppAction(fileUrl));
                }
            }

            @Override
            @android.webkit.JavascriptInterface
            public void storePicture(String url, String path) {
            }

            @Override
            @android.webkit.JavascriptInterface
            public void showLocation(String latitude, String longitude) {
                // Both coordinates must be non-empty; otherwise the call is ignored, with no
                // tracking and no error.
                if (latitude != null && !latitude.isEmpty() && longitude != null
                        && !longitude.isEmpty()) {
                    listener.handleAction(new LocationAction(latitude, longitude));
                }
            }

            @Override
            @android.webkit.JavascriptInterface
            public void setExpandProperties(String properties) {
                // The script calls this with JSON.stringify of its merged properties, which
                // CloseButtonLayout parses.
                MraidView.this.setExpandProperties(properties);
            }

            @Override
            @android.webkit.JavascriptInterface
            public void sendSms(String number, String message) {
                if (!touched.get()) {
                    return;
                }
                listener.trackEvent("98"/*SMS*/);
                // Only null is rejected; empty number or message strings still produce an
                // SmsAction.
                if (number == null || message == null) {
                    listener.onError();
                } else {
                    listener.handleAction(new SmsAction(number, message));
                }
            }

            @Override
            @android.webkit.JavascriptInterface
            public void playVideo(String videoUrl) {
                // Not gated on touch, unlike open, download, SMS and dialer.
                listener.trackEvent("91"/*Video*/);
                if (videoUrl == null || videoUrl.isEmpty()) {
                    listener.onError();
                } else {
                    listener.handleAction(new PlayVideoAction(videoUrl));
                }
            }

            @Override
            @android.webkit.JavascriptInterface
            public void open(String url) {
                if (!touched.get()) {
                    return;
                }
                listener.trackEvent("96"/*Open*/);
                // The URL is passed through without a null or empty check.
                listener.handleAction(new OpenUrlAction(url));
            }

            @Override
            @android.webkit.JavascriptInterface
            public void close() {
                // Close is always forwarded, touched or not.
                listener.onClose();
            }

            @Override
            @android.webkit.JavascriptInterface
            public void showDialer(String phone) {
                if (!touched.get()) {
                    return;
                }
                listener.trackEvent("97"/*Dialer*/);
                listener.handleAction(new DialerAction(phone));
            }

            @Override
            @android.webkit.JavascriptInterface
            public void createCalendarEvent(final String eventJSON) {
                // Not gated on touch. A null or empty payload is tracked and then reported as an
                // error.
                listener.trackEvent("92"/*Calendar*/);
                if (eventJSON != null && !eventJSON.isEmpty()) {
                    listener.handleAction(new CalendarEventAction(eventJSON));
                } else {
                    listener.onError();
                }
            }
        };
    }

    protected WebViewClient getMraidWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (pageLoaded.compareAndSet(false, true)) {
                    listener.onFullyLoaded();
                    Logger.logInfo("MRAID page load finished: " + url);
                    injectMraidScript();
                    setState("default");
                    fireEvent("ready");
                    listener.setUseCustomClose(true);
                }
            }

            @Override
            public void onPageStarted(final WebView view, String url, Bitmap favicon) {
                Logger.logInfo("MRAID page load started: " + url);
                super.onPageStarted(view, url, favicon);
                // Injecting at page start gives scripts that run during loading a mraid object. It
                // is still queued through post, so it runs when the view's queue reaches it.
                injectMraidScript();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any load error is reported to the listener, and the load is stopped.
                listener.onError();
                stopLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.logInfo("MRAID shouldOverrideUrlLoading: " + url);
                // Sanity check
                if (url == null) {
                    return true;
                }
                final String scheme = Uri.parse(url).getScheme();
                // HTTP requests are left up to the WebView to handle.
                if (scheme != null && (scheme.equals("http") || scheme.equals("https"))) {
                    return false;
                }
                // If the user hasn't touched the ad, then don't allow ads to redirect
                if (!touched.get()) {
                    return true;
                }
                String resolvedUrl = resolveNavigationUrl(url);
                if (resolvedUrl.isEmpty()) {
                    // An empty result means the original URL, not a rewritten one, goes to the
                    // listener as an action.
                    listener.handleAction(new OpenUrlAction(url));
                } else {
                    // The WebView can attempt to load the cleaned up URL.
                    MraidView.this.loadUrl(resolvedUrl);
                }
                return true;
            }
        };
    }

    public String getState() {
        return state;
    }

    WebChromeClient getMraidWebChromeClient() {
        return new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Every message is consumed by returning true. Errors saying mraid is not defined
                // trigger a re-injection, other non-empty errors are logged with source and line,
                // and empty error messages are dropped.
                switch (consoleMessage.messageLevel()) {
                    case ERROR:
                        if (!consoleMessage.message().isEmpty()) {
                            if (consoleMessage.message().contains("mraid is not defined")) {
                                injectMraidScript();
                            } else {
                                Logger.logMessage("Source: " + consoleMessage.sourceId() + ", line: "
                                        + consoleMessage.lineNumber() + ", message: " + consoleMessage.message());
                            }
                        }
                        return true;
                    default:
                        Logger.logMessage(consoleMessage.message());
                        return true;
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Full-screen content such as video is handed to the listener to display and
                // remove.
                listener.showCustomView(view);
            }

            @Override
            public void onHideCustomView() {
                listener.hideCustomView();
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                // Alert, confirm and prompt are all cancelled and reported as handled, so no
                // dialog appears. Script sees confirm return false and prompt return null.
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       JsResult result) {
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, JsPromptResult result) {
                result.cancel();
                return true;
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag is updated before updateViewable reads it. A detached view always reports not
        // viewable.
        attached = true;
        updateViewable();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        updateViewable();
    }

    public void setExpandProperties(String properties) {
        // Delegates to CloseButtonLayout. Called both by the bridge and directly by host code.
        expandProperties.parseProperties(properties);
    }

    public void setState(String state) {
        this.state = state;
        // The state is stored immediately, but the script call runs later through the queue.
        evaluateJs("mraid.setState('" + state + "');");
    }

    public void setViewable(final boolean viewable) {
        // The boolean becomes a true or false JavaScript literal.
        evaluateJs("mraid.setViewable(" + viewable + ");");
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Viewability is recomputed on every visibility change, including no-op ones.
        updateViewable();
    }

    private void updateViewable() {
        // Viewable only when attached and VISIBLE; INVISIBLE and GONE both report false.
        setViewable(attached && getVisibility() == VISIBLE);
    }

    /**
     * Each call queues a script built from values read now, in the constructor. Screen and max
     * sizes come from display metrics, while the view-based position and size are still zero.
     */
    private void injectInitialState() {
        evaluateJs("mraid.setExpandProperties(" + expandProperties.toJson() + ");");
        evaluateJs("mraid.setPlacementType('" + placement + "');");
        updateViewable();
        injectDefaultPosition();
        injectScreenSize();
        injectMaxSize();
        injectSupportedFeatures();
        injectCurrentPosition();
    }


    /**
     * Same computation as injectDefaultPosition but feeds setCurrentPosition. It is public so it
     * can be called again after layout, when getWidth and getHeight are non-zero.
     */
    public void injectCurrentPosition() {
        try {
            int width = (int) DeviceInfo.toDp(getWidth(), getContext());
            int height = (int) DeviceInfo.toDp(getHeight(), getContext());
            int x = (int) getX();
            int y = (int) getY();
            JSONObject sizeJson = new JSONObject();
            sizeJson.put("x", x);
            sizeJson.put("y", y);
            sizeJson.put("width", width);
            sizeJson.put("height", height);
            evaluateJs("mraid.setCurrentPosition(" + sizeJson + ");");
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
    }

    public void injectSupportedFeatures() {
        // Skipped when DeviceInfo returns null. The script copies only true flags, so
        // {calendar:false} leaves calendar at its default of true.
        JSONObject featureJSONObject = DeviceInfo.buildFeatureJson(getContext());
        if (featureJSONObject != null) {
            evaluateJs("mraid.setSupportedFeatures(" + featureJSONObject + ");");
        }
    }

    /**
     * Returns "" when the URL should go to the listener as an action, a browser fallback URL to
     * load instead, or the URL unchanged. The prefix checks are case-sensitive.
     */
    @NonNull
    private String resolveNavigationUrl(@NonNull String url) {
        final String scheme = Uri.parse(url).getScheme();
        // Ignore phone, email, map, streaming and store links
        if (url.startsWith("tel:") || url.startsWith("mailto:")
                || url.startsWith("map:") || url.startsWith("rtsp:")
                || url.startsWith("geo:")
                || url.startsWith("market://")
                || url.startsWith("http://play.google.com/store/")
                || url.startsWith("https://play.google.com/store/")) {
            return "";
        } else if (scheme.equals("intent")) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                // An intent an installed app can handle goes to the listener as an OpenUrlAction.
                if (intent.resolveActivity(packageManager) != null) {
                    // This intent can be resolved, do not override.
                    return "";
                }
                // Read from the S.browser_fallback_url extra of the parsed intent URI.
                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                if (fallbackUrl != null) {
                    return fallbackUrl;
                } else {
                    // With no fallback, a store details intent is built from the intent's package.
                    // If a store app resolves it, "" is returned, and the listener still receives
                    // the original intent URL, not this market URL.
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("market://details?id=" + intent.getPackage()));
                    if (marketIntent.resolveActivity(packageManager) != null) {
                        return ""; // The caller opens it in the play store
                    }
                }
            } catch (URISyntaxException e) {
                // A malformed intent URI is logged, and the code falls through to return the URL
                // unchanged.
                Logger.logThrowable(e);
            }
        }
        return url;
    }

    public void loadHtmlData(String html) {
        // Loads the markup as UTF-8 text/html with no base or history URL.
        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    /**
     * Callbacks from bridge methods arrive on the WebView's JavaScript thread. Those from the
     * WebViewClient and WebChromeClient arrive on the UI thread.
     */
    public interface MraidListener {
        void setUseCustomClose(boolean useCustomClose);

        void onFullyLoaded();

        void onResize(CloseButtonLayout properties);

        void showCustomView(View view);

        void hideCustomView();

        void handleAction(AdResult action);

        void trackEvent(String event);

        void onClose();

        void onError();

        void onExpand(String url);
    }

    private void fireEvent(String event) {
        // The script's triggerEvent calls only listeners registered under this exact name; for any
        // other name it does nothing.
        evaluateJs("mraid.triggerEvent('" + event + "');");
    }

    /**
     * Posting keeps scripts in submission order and runs them on the UI thread. Above API 18
     * evaluateJavascript is used and its result ignored; older versions load a javascript: URL.
     * Any exception is logged rather than thrown.
     */
    public void evaluateJs(final String script) {
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        evaluateJavascript(script, null);
                    } else {
                        loadUrl("javascript:" + script);
                    }
                } catch (Exception e) {
                    Logger.logThrowable(e);
                }
            }
        });
    }
}
