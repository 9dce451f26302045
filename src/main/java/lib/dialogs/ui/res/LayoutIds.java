/*
 * Re-exports the library's custom preference layout id for use by the dialog code.
 */
package lib.dialogs.ui.res;

import sdk.ads.lib.R;

public final class LayoutIds {

    public static final int md_preference_custom = R.layout.md_preference_custom;
}
