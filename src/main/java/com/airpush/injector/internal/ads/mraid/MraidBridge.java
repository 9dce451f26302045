/*
 * An abstract set of callbacks that ad script can reach through @JavascriptInterface: expand,
 * resize, close, open, orientation and expand properties, calendar events, dialer, SMS, picture
 * saving, map location, video, app download and log output.
 */
package com.airpush.injector.internal.ads.mraid;

import android.webkit.JavascriptInterface;

public abstract class MraidBridge {

    @JavascriptInterface
    abstract void setExpandProperties(String properties);
    @JavascriptInterface
    abstract void createCalendarEvent(String calendarEvent);
    @JavascriptInterface
    protected abstract void expand();
    @JavascriptInterface
    protected abstract void expand(String url);
    @JavascriptInterface
    abstract void resize();
    @JavascriptInterface
    abstract void open(String url);
    @JavascriptInterface
    abstract void close();
    @JavascriptInterface
    abstract void useCustomClose(boolean set);
    @JavascriptInterface
    abstract void setOrientationProperties(String properties);
    @JavascriptInterface
    protected abstract void playVideo(String url);
    @JavascriptInterface
    abstract void showDialer(String number);
    @JavascriptInterface
    abstract void sendSms(String number, String body);

    @JavascriptInterface
    abstract void storePicture(String url, String name);

    /**
     * Coordinates arrive as strings, so any numeric parsing is left to the implementing class.
     */
    @JavascriptInterface
    abstract void showLocation(String latitude, String longitude);

    @JavascriptInterface
    abstract void printJSLog(String message);

    @JavascriptInterface
    abstract void downloadApp(String url);
}
