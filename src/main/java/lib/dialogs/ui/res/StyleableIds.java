/*
 * Re-exports the Preference styleable array, and the index of its useStockLayout attribute, from
 * the library's resources.
 */
package lib.dialogs.ui.res;

import sdk.ads.lib.R;

public final class StyleableIds {

    public static final int[] Preference = R.styleable.Preference;
    public static final int Preference_useStockLayout = R.styleable.Preference_useStockLayout;
}
