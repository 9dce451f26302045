/*
 * Holds the settings of one MRAID creative: poll interval, expiry, timeout, delay, size,
 * close-region size, url, type, HTML content and template. Only the type has a setter; every other
 * field is read-only here. Renderability comes from the ready flag, and getParser names
 * AdConfigParser as the class that reads this config.
 */
package com.airpush.injector.internal.ads.mraid;

import android.content.Context;
import android.support.annotation.NonNull;

import com.airpush.injector.internal.ads.creative.AdCreative;

import java.io.Serializable;

public class AdConfig extends AdCreative implements Serializable{
	
    private boolean isFullScreen;
    private boolean isTransparent = false;
    private long pollInterval = 500;
    private long expiry;
    private long timeout;
    private long delay;
    private int width;
    private int height;
    private int closeRegionSize;
    private boolean ready = false;
    private String url;
    /**
     * Defaults to "interstitial"; AdContainerView.loadAd passes it to the MraidView constructor.
     */
    private String type = "interstitial";
    private String contentHtml;
    private String template;
    public String getContentHtml() {
        return contentHtml;
    }
    public long getPollInterval() {
        return pollInterval;
    }
    public long getTimeout() {
		return timeout;
	}
    public long getDelay() {
		return delay;
	}
    public int getCloseRegionSize() {
		return closeRegionSize;
	}
    public String getType() {
		return type;
	}
    public long getExpiry() {
		return expiry;
	}
    public String getTemplate() {
		return template;
	}
    public int getWidth() {
		return width;
	}
    public String getUrl() {
		return url;
	}
    public int getHeight() {
		return height;
	}
	public boolean isClosable(){
		return isTransparent;
	}
	public boolean isReady() {
		return ready;
	}
	public boolean isInterstitial() {
		return isFullScreen;
	}
	public Class<? extends AdConfigParser> getParser() {
		return AdConfigParser.class;
	}
	/**
	 * Renderable exactly when ready is set; ready starts false and this class never changes it.
	 */
	@Override
	public boolean isRenderable() {
		return isReady();
	}
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * Returns true without using the context; loading happens in AdContainerView.loadAd.
	 */
	@Override
	public boolean render(@NonNull Context context) {

		return true;
	}
	@Override
	public int getCreativeType() {

		return 8;
	}
}
