/*
 * Builds the whole image ad view first, then adds a VideoView on top that fills the parent and is
 * centred in it. The creative's video URL starts playing as soon as the view is constructed.
 */
package com.airpush.injector.internal.ads.creative.format.video;

import android.content.Context;
import android.net.Uri;
import android.widget.VideoView;

import com.airpush.injector.internal.ads.creative.format.image.ImageAdView;

/**
 * Plays the creative's video over its preview image.
 */
public class VideoAdView extends ImageAdView {

    private final VideoView videoView;

    public VideoAdView(Context context, VideoCreative creative) {
        super(context, creative);
        videoView = new VideoView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT, TRUE);
        addView(videoView, params);
        videoView.setVideoURI(Uri.parse(creative.getVideoUrl()));
        videoView.start();
    }

    @Override
    public void destroy() {
        // Playback is stopped before the image view runs its own teardown.
        videoView.stopPlayback();
        super.destroy();
    }
}
