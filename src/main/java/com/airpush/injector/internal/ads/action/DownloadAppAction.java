package com.airpush.injector.internal.ads.action;

/**
 * Opens the app's download or store page.
 */
public class DownloadAppAction extends OpenUrlAction {

    public DownloadAppAction(String url) {
        super(url);
    }
}
