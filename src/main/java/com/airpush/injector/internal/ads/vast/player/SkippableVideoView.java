/*
 * VideoView subclass whose stopPlayback only delegates to the superclass; its protected
 * constructor passes a null Context up.
 */
package com.airpush.injector.internal.ads.vast.player;

import android.widget.VideoView;

public class SkippableVideoView extends VideoView {

	@Override
	public void stopPlayback() {

		super.stopPlayback();
	}

	protected SkippableVideoView() {
		super(null);
	}
}
