/*
 * Builds a small tap-to-expand ad badge. At rest it shows only an icon on a yellow backing; the
 * first tap shows a text label beside it over a background with one rounded corner, and it
 * collapses again after eight seconds or on the next tap. That next tap fires the callback before
 * collapsing. Child views, backgrounds and the click listener are all redirected into an inner
 * container, so the outer layout holds only that container. The position value picks the rounded
 * corner, the alignment and the order of icon and label.
 */
package com.airpush.injector.internal.ads.adchoices;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ad.util.ViewUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class AdChoicesView extends RelativeLayout {

  /**
   * Sole direct child of this layout; the addView, removeView, background and click-listener
   * overrides all act on it.
   */
  private RelativeLayout container;
  /**
   * Built on the first expand and reused afterwards, since its rounded corner depends only on
   * position.
   */
  private Drawable expandedBackground;
  private TextView label;
  /**
   * Only 0, 1 and 2 are tested; any other value takes the same branches as 1.
   */
  private int position;
  /**
   * Bound to the main looper, so the delayed collapse runs on the UI thread.
   */
  private Handler handler = new Handler(Looper.getMainLooper());
  private ImageView icon;
  /**
   * Static, so one fill is shared by every instance for the icon backing and the expanded
   * background.
   */
  private static int bgColor = Color.parseColor("#FFD54F");
  /**
   * Starts true, so the first tap expands.
   */
  private AtomicBoolean collapsed = new AtomicBoolean(true);
  private RelativeLayout.LayoutParams labelParams;
  private RelativeLayout.LayoutParams iconParams;

  public AdChoicesView(Context context, final AdChoicesCallback callback, int position) {
    super(context);
    this.position = position;
    container = createContainer();
    // Calls super.addView because this class's addView forwards into the container, which would
    // otherwise be added into itself.
    super.addView(container);
    // Goes through the override, so the listener sits on the container; icon and label are made
    // non-clickable so taps on them fall through to it.
    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (collapsed.get()) {
          expand();
        } else {
          callback.onOpenDialog();
          collapse();
        }
      }
    });
    Bitmap iconBitmap = ViewUtils.decodeBitmap("");
    icon = createIcon(iconBitmap);
    addView(icon);
    // Kept so collapse and expand can change rules and margins in place and reapply them.
    iconParams = (LayoutParams) icon.getLayoutParams();
    label = createLabel();
    addView(label);
    labelParams = (LayoutParams) label.getLayoutParams();
    collapse();
  }

  private Drawable createCornerBackground() {
    GradientDrawable background = new GradientDrawable();
    background.setShape(GradientDrawable.RECTANGLE);
    background.setColor(AdChoicesView.bgColor);
    // At a density of 1.33, pxPerDp is 1.33 and 8dp gives 10.64, stored as 10.
    float pxPerDp = ViewUtils.dpToPxExact(getContext(), 1);
    // corner radius of 8dp, truncated to whole pixels
    float radius = (int) (pxPerDp * 8);
    // Radii are x,y pairs for top-left, top-right, bottom-right and bottom-left, so this rounds
    // only the top-right corner; position 2 rounds bottom-left and 0 rounds bottom-right.
    float[] radii = new float[] { 0, 0, radius, radius, 0, 0, 0, 0 };

    if(position == 2)
      radii = new float[] { 0, 0, 0, 0, 0, 0, radius, radius };

    if(position == 0)
      radii = new float[] { 0, 0, 0, 0, radius, radius, 0, 0 };

    if(position == 1)
      radii = new float[] { 0, 0, radius, radius, 0, 0, 0, 0 };

    background.setCornerRadii(radii);
    return background;
  }

  private void collapse() {
    collapsed.set(true);
    icon.setBackgroundColor(bgColor);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      setBackground(null);
    } else {
      setBackgroundDrawable(null);
    }
    if (position == 2) {
      // An anchor of 0 clears a RIGHT_OF rule; one rule is cleared as the other is set so the two
      // views never anchor to each other in a cycle.
      labelParams.addRule(RIGHT_OF, 0);
      iconParams.addRule(RIGHT_OF, label.getId());
    } else {
      iconParams.addRule(RIGHT_OF, 0);
      labelParams.addRule(RIGHT_OF, icon.getId());
    }
    icon.setLayoutParams(iconParams);
    label.setLayoutParams(labelParams);
    // With the label gone, only the icon shows.
    label.setVisibility(View.GONE);
  }

  @Override public void addView(View child) {
    this.container.addView(child);
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Drops a pending auto-collapse so it does not run after the view is detached.
    handler.removeCallbacksAndMessages(null);
  }

  @Override public void removeView(View v) {
    this.container.removeView(v);
  }

  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN) @Override public void setBackground(Drawable d) {
    this.container.setBackground(d);
  }

  @Override public void setBackgroundColor(int color) {
    this.container.setBackgroundColor(color);
  }

  @Override public void setBackgroundDrawable(Drawable d) {
    this.container.setBackgroundDrawable(d);
  }

  @Override public void setOnClickListener(@Nullable OnClickListener l) {
    this.container.setOnClickListener(l);
  }

  private void expand() {
    collapsed.set(false);
    icon.setBackgroundColor(Color.TRANSPARENT);
    if (position == 2) {
      // Position 2 lays out the icon first with the label to its right.
      labelParams.leftMargin = ViewUtils.dpToPx(getContext(), 3);
      labelParams.rightMargin = ViewUtils.dpToPx(getContext(), 1);
      iconParams.leftMargin = ViewUtils.dpToPx(getContext(), 5);
      labelParams.addRule(RIGHT_OF, icon.getId());
      iconParams.addRule(RIGHT_OF, 0);
    } else {
      // Other positions lay out the label first with the icon to its right.
      labelParams.leftMargin = ViewUtils.dpToPx(getContext(), 1);
      labelParams.rightMargin = ViewUtils.dpToPx(getContext(), 3);
      iconParams.rightMargin = ViewUtils.dpToPx(getContext(), 3);
      labelParams.addRule(RIGHT_OF, 0);
      iconParams.addRule(RIGHT_OF, label.getId());
    }
    label.setLayoutParams(labelParams);
    icon.setLayoutParams(iconParams);
    label.setVisibility(View.VISIBLE);
    if (expandedBackground == null) {
      expandedBackground = createCornerBackground();
    }
    // collapse() clears the background, so each expansion sets it again.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      setBackground(expandedBackground);
    } else {
      setBackgroundDrawable(expandedBackground);
    }

    // An earlier expansion's timer would collapse this one early.
    handler.removeCallbacksAndMessages(null);
    // Collapses after 8000 ms unless a later expand or a detach removes this callback first.
    handler.postDelayed(new Runnable() {
      @Override public void run() {
        collapse();
      }
    }, 8000);
  }

  private TextView createLabel() {
    TextView textView = new TextView(getContext());
    // A generated id lets the RIGHT_OF rules refer to this view.
    textView.setId(ViewUtils.generateViewId());
    LayoutParams layoutParams;
    layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    layoutParams.topMargin = 0;
    layoutParams.bottomMargin = 0;
    textView.setGravity(RelativeLayout.CENTER_HORIZONTAL);
    textView.setLayoutParams(layoutParams);
    textView.setText("AdChoices");
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
    textView.setMaxLines(1);
    textView.setTextColor(Color.BLACK);
    textView.setClickable(false);
    return textView;
  }

  private RelativeLayout createContainer() {
    RelativeLayout layout = new RelativeLayout(getContext());
    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // Position 2 pins the container to the parent's right edge; other positions leave it at the
    // left.
    if (position == 2)
      params.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
    layout.setLayoutParams(params);
    return layout;
  }

  private ImageView createIcon(Bitmap bitmap) {
    ImageView imageView = new ImageView(getContext());
    imageView.setBackgroundColor(AdChoicesView.bgColor);
    imageView.setId(ViewUtils.generateViewId());

    // A 14dp square with 2dp padding per side leaves 10dp for the bitmap, e.g. 28px and 4px at
    // density 2, so 20px.
    LayoutParams layoutParams = new LayoutParams(ViewUtils.dpToPx(getContext(), 14), ViewUtils.dpToPx(getContext(), 14));
    int pad = ViewUtils.dpToPx(getContext(), 2);
    imageView.setPadding(pad, pad, pad, pad);
    layoutParams.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);

    imageView.setLayoutParams(layoutParams);
    imageView.setImageBitmap(bitmap);
    imageView.setClickable(false);

    return imageView;
  }

  /**
   * Invoked on the tap made while expanded, just before the view collapses.
   */
  public interface AdChoicesCallback {
    public void onOpenDialog();
  }
}
