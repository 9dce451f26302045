package ui.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import lib.dialogs.ui.res.LayoutIds;
import lib.dialogs.ui.res.StyleableIds;

import java.lang.reflect.Method;

class PreferenceUtils {

    // Applies the custom preference layout unless the XML sets android:layout or useStockLayout is true.
    public static void applyCustomLayout(@NonNull Context context,
                                         @NonNull Preference preference,
                                         @Nullable AttributeSet attrs) {
        // Only an attribute named layout in the Android namespace counts, so a custom-namespace
        // layout attribute still gets the custom layout. The cast requires attrs to be an
        // XmlResourceParser; any other AttributeSet throws ClassCastException.
        boolean hasLayoutAttribute = false;
        if (attrs != null) {
            String namespace;
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                namespace = ((XmlResourceParser) attrs).getAttributeNamespace(i);
                if (namespace.equals("http://schemas.android.com/apk/res/android")
                        && attrs.getAttributeName(i).equals("layout")) {
                    hasLayoutAttribute = true;
                    break;
                }
            }
        }

        boolean useStockLayout = false;
        if (attrs != null) {
            TypedArray typedArray =
                    context.getTheme().obtainStyledAttributes(attrs, StyleableIds.Preference, 0, 0);
            // The TypedArray must be recycled even if reading the flag throws, hence the finally.
            try {
                useStockLayout = typedArray.getBoolean(StyleableIds.Preference_useStockLayout, false);
            } finally {
                typedArray.recycle();
            }
        }

        // With null attrs both flags stay false, so the custom layout is always applied.
        if (!hasLayoutAttribute && !useStockLayout) {
            preference.setLayoutResource(LayoutIds.md_preference_custom);
        }
    }

    // The PreferenceManager method is looked up reflectively and made accessible before the call.
    public static void unregisterActivityDestroyListener(
            @NonNull Preference preference,
            @NonNull PreferenceManager.OnActivityDestroyListener listener) {
        // Every failure is swallowed: lookup, access, invocation, or a null manager. The listener
        // may then silently stay registered.
        try {
            PreferenceManager preferenceManager = preference.getPreferenceManager();
            Method m = preferenceManager.getClass().getDeclaredMethod(
                    "unregisterOnActivityDestroyListener", PreferenceManager.OnActivityDestroyListener.class);
            m.setAccessible(true);
            m.invoke(preferenceManager, listener);
        } catch (Exception ignored) {
        }
    }

    // The PreferenceManager method is looked up reflectively and made accessible before the call.
    public static void registerActivityDestroyListener(
            @NonNull Preference preference,
            @NonNull PreferenceManager.OnActivityDestroyListener listener) {
        // getDeclaredMethod searches only the manager's own runtime class, so a subclass manager
        // makes the lookup fail. That failure is ignored and the listener is then never
        // registered.
        try {
            PreferenceManager preferenceManager = preference.getPreferenceManager();
            Method m = preferenceManager.getClass().getDeclaredMethod(
                    "registerOnActivityDestroyListener", PreferenceManager.OnActivityDestroyListener.class);
            m.setAccessible(true);
            m.invoke(preferenceManager, listener);
        } catch (Exception ignored) {
        }
    }
}
