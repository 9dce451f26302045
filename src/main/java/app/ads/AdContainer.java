package app.ads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;

import com.airpush.injector.internal.ads.adchoices.AdChoicesView;
import com.airpush.injector.internal.ads.adchoices.AdDialog;

public class AdContainer extends AttachAwareLayout {

    private boolean repositionEnabled = false;
    private AdChoicesView adView;
    private int position;

    public AdContainer(@NonNull Context context) {
        super(context);
        addLayoutListener();
    }

    // Position 1 pins the view to the bottom edge, position 2 to the right edge
    private void repositionAdView() {
        if (position == 1) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adView.getLayoutParams();
            if (params.topMargin != (this.getHeight() - adView.getHeight())) {
                params.setMargins(0, this.getHeight() - adView.getHeight(), 0, 0);
                adView.setLayoutParams(params);
            }
        }
        if (position == 2) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adView.getLayoutParams();
            if (params.leftMargin != (this.getWidth() - adView.getWidth())) {
                params.setMargins((this.getWidth() - adView.getWidth()), 0, 0, 0);
                adView.setLayoutParams(params);
            }
        }
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        if (adView != null)
            adView.bringToFront();
    }

    private void addLayoutListener() {
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (repositionEnabled)
                    repositionAdView();
            }
        });
    }

    @Override
    public void show2(int position) {
        if (adView != null)
            super.removeView(adView);
        adView = new AdChoicesView(getContext(),
                new AdChoicesView.AdChoicesCallback() {
                    @Override
                    public void onClose() {
                        showInterstitial();
                    }
                }, position);
        this.position = position;

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        if (position == 0) {
            layoutParams.addRule(ALIGN_PARENT_TOP, -1);
            layoutParams.addRule(ALIGN_PARENT_LEFT, -1);
        }

        adView.setLayoutParams(layoutParams);
        super.addView(adView);
        repositionEnabled = true;

    }

    public void showInterstitial() {
        AdDialog dialog = new AdDialog(getContext());
        dialog.show();
    }
}
