package ui.theme;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import lib.dialogs.ui.Alignment;
import lib.dialogs.ui.InputDialog;

/**
 * Covers the deprecated setBackgroundDrawable call used below Jelly Bean.
 */
@SuppressWarnings("deprecation")
public class ThemeUtils {

    public static boolean getThemeBoolean(Context context, @AttrRes int resId) {
        return getThemeBooleanOrDefault(context, resId, false);
    }

    /**
     * Returns 0, fully transparent, when the theme does not define the attribute.
     */
    @ColorInt public static int getThemeColor(Context context, @AttrRes int resId) {
        return getThemeColorOrDefault(context, resId, 0);
    }

    public static Drawable getThemeDrawable(Context context, @AttrRes int resId) {
        return getThemeDrawableOrDefault(context, resId, null);
    }

    public static int getThemeDimension(Context context, @AttrRes int resId) {
        // -1 marks an undefined dimension, since 0 is a valid pixel size.
        return getThemeDimensionPixelSize(context, resId, -1);
    }

    public static String getThemeString(Context context, @AttrRes int resId) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, references are followed to the final value. The result is null
        // when the value is not a string. The cast throws if it is a styled CharSequence rather
        // than a String.
        context.getTheme().resolveAttribute(resId, value, true);
        return (String) value.string;
    }

    private static Drawable getThemeDrawableOrDefault(Context context,
                                                      @AttrRes int resId,
                                                      Drawable defaultDrawable) {
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{resId});
        try {
            Drawable result = typedArray.getDrawable(0);
            // A null default leaves a missing drawable as null.
            if (result == null && defaultDrawable != null) {
                return defaultDrawable;
            }
            return result;
        } finally {
            typedArray.recycle();
        }
    }

    private static int getThemeDimensionPixelSize(Context context,
                                                  @AttrRes int resId,
                                                  int defaultDimension) {
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{resId});
        try {
            return typedArray.getDimensionPixelSize(0, defaultDimension);
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Must stay the inverse of the switch in getThemeAlignment: START 0, CENTER 1, END 2. The
     * default is turned into an index so getInt can fall back to it.
     */
    private static int toAlignmentIndex(Alignment alignment) {
        switch (alignment) {
            case CENTER:
                return 1;
            case END:
                return 2;
            default:
                return 0;
        }
    }

    public static Alignment getThemeAlignment(Context context,
                                              @AttrRes int resId,
                                              Alignment defaultAlignment) {
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{resId});
        try {
            final int alignmentIndex = typedArray.getInt(0, toAlignmentIndex(defaultAlignment));
            // Any value other than 1 or 2 yields START, even when a different default was given.
            switch (alignmentIndex) {
                case 1:
                    return Alignment.CENTER;
                case 2:
                    return Alignment.END;
                case 0:
                default:
                    return Alignment.START;
            }
        } finally {
            typedArray.recycle();
        }
    }

    @ColorInt public static int getColor(Context context, @ColorRes int resId) {
        return ContextCompat.getColor(context, resId);
    }

    @ColorInt public static int getHintColor(Context context) {
        @ColorInt int primaryColor = getThemeColor(context, android.R.attr.textColorPrimary);
        // A dark primary text colour gives black hints, a light one white. Both are then scaled to
        // 30% alpha: 255 * 0.3 rounds to 77.
        @ColorInt int hintDefault =
                isColorDark(primaryColor) ? Color.BLACK : Color.WHITE;
        return withAlpha(hintDefault, 0.3f);
    }

    @ColorInt public static int getThemeColorOrDefault(Context context,
                                                       @AttrRes int resId,
                                                       int defaultColor) {
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{resId});
        try {
            return typedArray.getColor(0, defaultColor);
        } finally {
            typedArray.recycle();
        }
    }

    public static ColorStateList getThemeColorStateList(Context context,
                                                        @AttrRes int resId,
                                                        ColorStateList defaultStateList) {
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{resId});
        try {
            TypedValue value = typedArray.peekValue(0);
            if (value == null) return defaultStateList;
            // A raw colour int becomes a state list with a dimmed disabled state. References such
            // as colour-state-list resources go through getColorStateList instead.
            if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                    && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return createTextColorStateList(context, value.data);
            }

            final ColorStateList result = typedArray.getColorStateList(0);
            if (result != null) {
                return result;
            }

            return defaultStateList;
        } finally {
            typedArray.recycle();
        }
    }

    public static ColorStateList createTextColorStateList(Context context, @ColorInt int color) {
        // 0 counts as no colour and is replaced by the theme's primary text colour, so transparent
        // black cannot be passed through.
        if (color == 0) {
            color = getThemeColor(context, android.R.attr.textColorPrimary);
        }
        // ColorStateList takes the first matching state set, and the empty set matches everything,
        // so it must stay last.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{}
        };
        // Disabled keeps 40% of the colour's alpha: an opaque 255 becomes 102.
        int[] colors = new int[]{withAlpha(color, .4f), color};
        return new ColorStateList(states, colors);
    }

    /**
     * @param color The color to check.
     * @return true if the perceived luminance of the color is at most 0.5, i.e. it is a dark color.
     */
    public static boolean isColorDark(@ColorInt int color) {
        // Weighted luminance, inverted. Pure red gives 1 - 0.299 = 0.701 and counts as dark; grey
        // 128 gives about 0.498 and counts as light.
        return 1.0 - (0.299 * Color.red(color) +
                0.587 * Color.green(color) +
                0.114 * Color.blue(color)) / 255 >= 0.5;
    }

    /**
     * @param color The color to adjust.
     * @param alpha The amount of alpha, between 0.0-1.0, with 0.0 being completely transparent, and 1.0
     *              being completely opaque.
     * @return The modified color.
     */
    @ColorInt public static int withAlpha(@ColorInt int color, float alpha) {
        // Scales the existing alpha rather than replacing it. Alpha 128 with 0.4 ends at
        // round(51.2) = 51.
        return Color.argb(
                Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color),
                Color.blue(color));
    }

    public static <T> boolean contains(@NonNull T input, @Nullable T[] array) {
        if (array == null || array.length == 0) return false;
        for (T item : array) {
            // equals is called on the element, so a null element in the array throws
            // NullPointerException.
            if (item.equals(input)) return true;
        }
        return false;
    }

    public static void setBackgroundCompat(View view, Drawable drawable) {
        // setBackground exists only from Jelly Bean (API 16).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    public static void hideSoftInput(@NonNull final DialogInterface dialog,
                                     @NonNull final InputDialog.DialogHost host) {
        // The dialog must be an InputDialog, or this throws ClassCastException.
        final InputDialog inputDialog = (InputDialog) dialog;
        if (inputDialog.getInputField() == null) return;

        final InputMethodManager imm =
                (InputMethodManager) host.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        // The focused view's token is preferred, with the dialog's root view as fallback. If
        // neither window is attached, the token is null and hiding is skipped.
        View focusedView = inputDialog.getCurrentFocus();
        IBinder windowToken;
        if (focusedView != null) {
            windowToken = focusedView.getWindowToken();
        } else {
            windowToken = inputDialog.getView().getWindowToken();
        }
        if (windowToken != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    public static void showSoftInput(@NonNull final DialogInterface dialog,
                                     @NonNull final InputDialog.DialogHost host) {
        final InputDialog inputDialog = (InputDialog) dialog;
        if (inputDialog.getInputField() == null) return;
        // Posting defers focus and the keyboard request to the field's message queue.
        // getInputField is read again inside run, so it must still be non-null then.
        inputDialog.getInputField().post(new Runnable() {
            @Override public void run() {
                inputDialog.getInputField().requestFocus();
                InputMethodManager imm =
                        (InputMethodManager) host.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(inputDialog.getInputField(), InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    public static boolean getThemeBooleanOrDefault(Context context,
                                                   @AttrRes int resId,
                                                   boolean defaultBoolean) {
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{resId});
        try {
            return typedArray.getBoolean(0, defaultBoolean);
        } finally {
            typedArray.recycle();
        }
    }
}
