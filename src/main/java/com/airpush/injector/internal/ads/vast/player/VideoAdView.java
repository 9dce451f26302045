/*
 * Drives the on-screen countdown of a video ad. updateProgress reads the player position in
 * milliseconds and compares it with the inherited startTime and with skipOffset and the quartile
 * times, then sets the skip button, the remaining-time text and fires quartile events through the
 * listener stored by setVastEventsListener. clearContent tears down the inherited web view and the
 * video player before the base cleanup runs.
 */
package com.airpush.injector.internal.ads.vast.player;

import android.view.View;
import android.widget.RelativeLayout;

import ad.util.DurationFormat;

import com.airpush.injector.internal.ads.cache.vast.VastAdLayout;
import com.airpush.injector.internal.ads.cache.vast.VastBannerPresenter;

/**
 * A view that plays video ads in a {@link SkippableVideoView} (based on the Android widget VideoView),
 * updating the progress text, the skip button and the quartile events while playing.
 */
public class VideoAdView extends VastAdLayout {

	private SkippableVideoView videoView;

	private long firstQuartileTime;
	private long midpointTime;
	private long thirdQuartileTime;
	private boolean skippable;
	private long skipOffset;

	private View progressAnchor;
	private VastBannerPresenter.VastEventsListenerAdapter eventsListener;

	@Override
	public void clearContent() {
		if (webView != null) {
			webView.stopLoading();
			webView.destroy();
		}
		if (videoView != null) {
			videoView.stopPlayback();
			videoView.destroyDrawingCache();
		}
		super.clearContent();
	}

	@Override
	public void updateProgress(){
		try {
			// The position is in milliseconds; any exception in this block, such as from a null
			// videoView or eventsListener, is swallowed, so that tick simply updates nothing.
			long currentTime = videoView.getCurrentPosition();
			// The view updates only while the position is before startTime; once playback reaches
			// it, nothing here changes.
			if (currentTime < startTime) {
				if(skippable && currentTime < skipOffset){
					// Example: skipOffset 5000 and currentTime 2300 give 2700, and integer
					// division shows "Skip in 2s".
					long timeToSkip = skipOffset - currentTime;
					skipButton.setText("Skip in " + (timeToSkip / 1000) + "s");
				}

				// Example: startTime 30000 and currentTime 12500 give 17500 / 1000 = 17 seconds,
				// which DurationFormat turns into text.
				progressText.setText(DurationFormat.formatDuration((startTime - currentTime) / 1000));

				if (skippable && skipOffset <= currentTime) {
					skipButton.setEnabled(true);
					skipButton.setText("Skip Ad ");
					skipButton.setClickable(true);
				}
				// The comparison is exact equality with the millisecond position, so an event
				// fires only on a tick whose position equals the stored time.
				if(firstQuartileTime == currentTime){
					eventsListener.onEvent("firstQuartile", 1);
				}
				if(midpointTime == currentTime){
					eventsListener.onEvent("midpoint", 1);
				}
				if(thirdQuartileTime == currentTime){
					eventsListener.onEvent("thirdQuartile", 1);
				}
			}
		}catch (Exception ignore){ }
	}

	@Override
	protected RelativeLayout.LayoutParams getProgressTextViewParams() {
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The text sits to the right of progressAnchor, so progressAnchor must be non-null and
		// carry a view id before these params are built.
		progressParams.addRule(RelativeLayout.RIGHT_OF, progressAnchor.getId());
		progressParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		// Margins scale by screen density; with density 2.0 the left margin is 10 px and the
		// bottom margin 4 px.
		progressParams.leftMargin = (int) (5 * density);
		progressParams.bottomMargin = (int) (2 * density);
		return progressParams;
	}

	@Override
	public int getRemainVideoTime() {
		// Returns whole seconds, while getVideoDuration returns milliseconds; duration 30000 and
		// position 12500 give 17.
		return (videoView.getDuration() - videoView.getCurrentPosition())/1000;
	}

	@Override
	public int getVideoDuration() {
		return videoView.getDuration();
	}

	public void setVastEventsListener(VastBannerPresenter.VastEventsListenerAdapter listener){
		eventsListener = listener;
		// Keeps its own reference for the quartile events in updateProgress and also registers the
		// listener with the base layout.
		super.setVastBaseEventsListener(listener);
	}
}
