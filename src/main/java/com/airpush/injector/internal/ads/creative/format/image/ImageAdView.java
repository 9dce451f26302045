package com.airpush.injector.internal.ads.creative.format.image;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ad.loading.TrackableView;

/**
 * Shows the creative's bitmap. It starts disabled; showCloseButton adds a Close button that runs
 * the close listener.
 */
public class ImageAdView extends RelativeLayout implements TrackableView {

    private final ImageView imageView;
    private Button closeButton;
    private Runnable onCloseListener;

    public ImageAdView(Context context, ImageCreative creative) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(creative.getBitmap());
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setEnabled(false);
    }

    public void setOnCloseListener(Runnable onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    public void showCloseButton() {
        if (closeButton != null) return;
        closeButton = new Button(getContext());
        closeButton.setText("Close");
        closeButton.setTextColor(Color.WHITE);
        closeButton.setBackgroundColor(Color.DKGRAY);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCloseListener != null) onCloseListener.run();
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_TOP, TRUE);
        params.addRule(ALIGN_PARENT_RIGHT, TRUE);
        addView(closeButton, params);
    }

    public void destroy() {
        imageView.setImageBitmap(null);
        setOnClickListener(null);
    }
}
