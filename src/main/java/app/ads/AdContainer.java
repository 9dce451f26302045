/*
 * Hosts ad content in a RelativeLayout and lays an AdChoicesView over it, keeping that overlay
 * above any child added later. showAdChoices replaces any earlier overlay, records its position
 * and turns on repositioning. From then on, each layout change of the container runs
 * repositionAdView, which uses margins to move the overlay to the bottom or right edge for
 * positions 1 and 2. Tapping the overlay opens an AdDialog through showAdDialog.
 */
package app.ads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;

import com.airpush.injector.internal.ads.adchoices.AdChoicesView;
import com.airpush.injector.internal.ads.adchoices.AdDialog;

public class AdContainer extends AttachAwareLayout {

    /**
     * Stays false until showAdChoices has created adChoicesView, so the layout listener never
     * touches a null overlay.
     */
    private boolean repositionEnabled = false;
    private AdChoicesView adChoicesView;
    /**
     * Corner code given to showAdChoices: 0 is handled by parent top/left rules, while 1 and 2 are
     * handled by margins in repositionAdView.
     */
    private int position;

    public AdContainer(@NonNull Context context) {
        super(context);
        addLayoutListener();
    }

    // Position 1 pins the view to the bottom edge, position 2 to the right edge
    private void repositionAdView() {
        if (position == 1) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adChoicesView.getLayoutParams();
            // For example, a container 250 high with an overlay 50 high gives a top margin of 200.
            // Margins are reset only when they differ, so an unchanged value does not request a
            // new layout on every pass.
            if (params.topMargin != (this.getHeight() - adChoicesView.getHeight())) {
                params.setMargins(0, this.getHeight() - adChoicesView.getHeight(), 0, 0);
                adChoicesView.setLayoutParams(params);
            }
        }
        if (position == 2) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adChoicesView.getLayoutParams();
            if (params.leftMargin != (this.getWidth() - adChoicesView.getWidth())) {
                params.setMargins((this.getWidth() - adChoicesView.getWidth()), 0, 0, 0);
                adChoicesView.setLayoutParams(params);
            }
        }
    }

    @Override
    public void addView(View child) {
        // Bringing the overlay to the front after each added child keeps it drawn over the ad
        // content.
        super.addView(child);
        if (adChoicesView != null)
            adChoicesView.bringToFront();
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
    public void showAdChoices(int position) {
        // Removes any earlier overlay, so repeated calls leave only one.
        if (adChoicesView != null)
            super.removeView(adChoicesView);
        adChoicesView = new AdChoicesView(getContext(),
                new AdChoicesView.AdChoicesCallback() {
                    @Override
                    public void onOpenDialog() {
                        showAdDialog();
                    }
                }, position);
        this.position = position;

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Positions other than 0 get no alignment rules here and start at the top-left of the
        // RelativeLayout; repositionAdView shifts 1 and 2 once the layout has real sizes.
        if (position == 0) {
            layoutParams.addRule(ALIGN_PARENT_TOP, TRUE);
            layoutParams.addRule(ALIGN_PARENT_LEFT, TRUE);
        }

        adChoicesView.setLayoutParams(layoutParams);
        super.addView(adChoicesView);
        // Enabled last, after the overlay is attached, so the next layout pass can place it.
        repositionEnabled = true;

    }

    public void showAdDialog() {
        AdDialog dialog = new AdDialog(getContext());
        dialog.show();
    }
}
