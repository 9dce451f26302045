/*
 * Layout for web-rendered VPAID ads. It does no progress updates of its own, so the remaining time
 * and duration come from the remainingTime field and the inherited startTime, each cast to int.
 * clearContent stops and destroys the VpaidWebView without calling the base cleanup.
 */
package com.airpush.injector.internal.ads.vast.web;

import android.widget.RelativeLayout;

import ad.util.ViewUtils;

import com.airpush.injector.internal.ads.cache.vast.VastAdLayout;
import com.airpush.injector.internal.ads.cache.vast.VastBannerPresenter;

public class VpaidAdView extends VastAdLayout {

    private VpaidWebView vpaidWebView;
	private VastBannerPresenter.VastEventsListenerAdapter eventsListener;

	/**
	 * Package-private; getRemainVideoTime returns it truncated to int.
	 */
	long remainingTime;

	@Override
	public void updateProgress(){}

	@Override
	public void clearContent() {
		// vpaidWebView must be non-null here.
		this.vpaidWebView.stopLoading();
		this.vpaidWebView.destroy();
	}

	@Override
	protected RelativeLayout.LayoutParams getProgressTextViewParams() {
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		progressParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		// The right margin is 77 dp converted to pixels; the top margin is 3 scaled by density, so
		// 6 px at density 2.0.
		progressParams.rightMargin = ViewUtils.dpToPx(getContext(), 77);
		progressParams.topMargin = (int) (3 * this.density);
		return progressParams;
	}

	@Override
	public int getRemainVideoTime() {
		return (int)remainingTime;
	}

	@Override
	public int getVideoDuration(){
		return (int)startTime;
	}

	public void setVastEventsListener(VastBannerPresenter.VastEventsListenerAdapter listener){
		eventsListener = listener;
		super.setVastBaseEventsListener(listener);
	}
}
