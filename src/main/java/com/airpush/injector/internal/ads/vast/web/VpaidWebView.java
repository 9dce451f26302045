/*
 * WebView that sends VPAID commands as JavaScript strings. setAdVolume builds the call text and
 * evaluateScript posts it to the view's message queue, where it runs through evaluateJavascript or
 * a javascript: URL.
 */
package com.airpush.injector.internal.ads.vast.web;

import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebView;

public class VpaidWebView extends WebView {

	// Runs the script through evaluateJavascript where available, otherwise through a javascript: URL
	private void evaluateScript(final String script){
		// Posting moves execution onto the view's UI thread, where WebView methods are meant to
		// run.
		post(new Runnable() {
			@Override
			public void run() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					// The script's return value is received and ignored.
					evaluateJavascript(script, new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String value) {
						}
					});
				} else {
					// The fallback posts a second time, so the URL loads one queue pass later.
					post(new Runnable() {
						@Override
						public void run() {
							loadUrl("javascript:" + script);
						}
					});
				}
			}
		});
	}

	void setAdVolume(int volume){
		// Example: volume 50 yields the script "vpaid.setAdVolume(50);".
		evaluateScript("vpaid.setAdVolume("+volume+");");
	}

	protected VpaidWebView() {
		super(null);
	}
}
