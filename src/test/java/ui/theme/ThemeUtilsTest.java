/*
 * Tests the ThemeUtils readers against the framework's Material Light theme, including what they
 * return for an attribute the theme does not resolve. android.R.attr.layout serves as that
 * unresolved attribute. Also covered are colour state lists for text, showing and hiding the soft
 * input of an InputDialog, and a TypefaceCache that keeps loaded fonts and does not cache misses.
 */
package ui.theme;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.inputmethod.InputMethodManager;

import lib.dialogs.ui.Alignment;
import lib.dialogs.ui.InputDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemeUtilsTest {

    private final Context themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            android.R.style.Theme_Material_Light_NoActionBar);

    @Test
    public void readsThemeAttributes() {
        assertTrue(ThemeUtils.getThemeBoolean(themed, android.R.attr.windowNoTitle));
        // Only alpha is compared: the accent colour must be opaque (255).
        assertEquals(Color.alpha(0xFF000000), Color.alpha(ThemeUtils.getThemeColor(themed, android.R.attr.colorAccent)));
        assertNotNull(ThemeUtils.getThemeDrawable(themed, android.R.attr.windowBackground));
        assertTrue(ThemeUtils.getThemeDimension(themed, android.R.attr.actionBarSize) > 0);
        // For an unresolved attribute the dimension reader returns -1 and the colour reader
        // returns 0.
        assertEquals(-1, ThemeUtils.getThemeDimension(themed, android.R.attr.layout));
        assertEquals(0, ThemeUtils.getThemeColor(themed, android.R.attr.layout));
    }

    @Test
    public void alignmentFallsBackToTheDefaultOnlyWhenUndefined() {
        // For an unresolved attribute each default passed in comes back unchanged.
        assertEquals(Alignment.END, ThemeUtils.getThemeAlignment(themed, android.R.attr.layout, Alignment.END));
        assertEquals(Alignment.CENTER, ThemeUtils.getThemeAlignment(themed, android.R.attr.layout, Alignment.CENTER));
        assertEquals(Alignment.START, ThemeUtils.getThemeAlignment(themed, android.R.attr.layout, Alignment.START));
    }

    @Test
    public void colourStateListsDimTheDisabledStateAndReplaceColourZero() {
        ColorStateList list = ThemeUtils.createTextColorStateList(themed, Color.RED);
        // The enabled state keeps the colour as given.
        assertEquals(Color.RED, list.getColorForState(new int[] {android.R.attr.state_enabled}, 0));
        // The empty state set, meaning not enabled, gets alpha 102 of 255, i.e. 40%.
        assertEquals(102, Color.alpha(list.getColorForState(new int[] {}, 0)));

        int primary = ThemeUtils.getThemeColor(themed, android.R.attr.textColorPrimary);
        assertTrue(primary != 0);
        // A colour of 0 is replaced by the theme's textColorPrimary, which is dark under this
        // light theme.
        assertEquals(primary, ThemeUtils.createTextColorStateList(themed, 0).getDefaultColor());
        assertTrue(ThemeUtils.isColorDark(primary));
        // The hint colour's alpha is 77, about 30% of 255.
        assertEquals(77, Color.alpha(ThemeUtils.getHintColor(themed)));
    }

    @Test
    public void showsAndHidesTheSoftInputOfAnInputDialog() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InputDialog dialog = new InputDialog(activity);
        dialog.show();
        // The host only supplies the activity as the context the helpers work from.
        InputDialog.DialogHost host = new InputDialog.DialogHost() {
            @Override
            public Context getContext() {
                return activity;
            }
        };
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        ThemeUtils.showSoftInput(dialog, host);
        // Pending main-looper tasks are run before the check. Hiding, by contrast, is checked
        // straight away.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(imm).isSoftInputVisible());
        assertTrue(dialog.getInputField().hasFocus());

        ThemeUtils.hideSoftInput(dialog, host);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void typefacesLoadOnceAndMissingOnesAreNotCached() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The font file is loaded from the test assets; repeated calls must return the same
        // instance, and a missing file returns null.
        assertNotNull(TypefaceCache.getTypeface(app, "DejaVuSans-ExtraLight.ttf"));
        assertSame(TypefaceCache.getTypeface(app, "DejaVuSans-ExtraLight.ttf"),
                TypefaceCache.getTypeface(app, "DejaVuSans-ExtraLight.ttf"));
        assertNull(TypefaceCache.getTypeface(app, "missing.ttf"));
        // The static typefaces map is read by reflection. It must hold the loaded font under its
        // file name and never hold the missing one.
        java.lang.reflect.Field cache = TypefaceCache.class.getDeclaredField("typefaces");
        cache.setAccessible(true);
        android.support.v4.util.SimpleArrayMap<?, ?> typefaces =
                (android.support.v4.util.SimpleArrayMap<?, ?>) cache.get(null);
        assertTrue(typefaces.containsKey("DejaVuSans-ExtraLight.ttf"));
        assertFalse(typefaces.containsKey("missing.ttf"));
    }
}
