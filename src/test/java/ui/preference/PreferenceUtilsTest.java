/*
 * Checks two PreferenceUtils helpers on plain Preference objects. applyCustomLayout sets
 * md_preference_custom unless the attributes set android:layout or useStockLayout. A second pair
 * of helpers adds and removes a PreferenceManager activity-destroy listener for a preference. The
 * manager is built through its non-public constructor, and destroy is dispatched by reflection,
 * since neither is public API.
 */
package ui.preference;

import android.app.Activity;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import sdk.ads.lib.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void customLayoutUnlessTheXmlAsksOtherwise() {
        assertEquals(R.layout.md_preference_custom, layoutFor(null));
        assertEquals(R.layout.md_preference_custom, layoutFor(Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.title, "Title").build()));

        // The stock layout is the one a freshly built Preference reports.
        int stock = new Preference(activity).getLayoutResource();
        // Any explicit android:layout keeps the stock layout, even one naming the custom layout.
        assertEquals(stock, layoutFor(Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout, "@layout/md_preference_custom").build()));
        assertEquals(stock, layoutFor(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.useStockLayout, "true").build()));
    }

    @Test
    public void activityDestroyListenerIsRegisteredAndUnregistered() throws Exception {
        Constructor<PreferenceManager> constructor =
                PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
        constructor.setAccessible(true);
        final PreferenceManager manager = constructor.newInstance(activity, 100);
        // The instance initializer calls the protected onAttachedToHierarchy so the preference has
        // a manager before a listener is registered.
        Preference preference = new Preference(activity) {
            {
                onAttachedToHierarchy(manager);
            }
        };
        final List<String> destroyed = new ArrayList<>();
        PreferenceManager.OnActivityDestroyListener listener = new PreferenceManager.OnActivityDestroyListener() {
            @Override
            public void onActivityDestroy() {
                destroyed.add("destroyed");
            }
        };
        Method dispatch = PreferenceManager.class.getDeclaredMethod("dispatchActivityDestroy");
        dispatch.setAccessible(true);

        PreferenceUtils.registerActivityDestroyListener(preference, listener);
        // Dispatching destroy reaches the registered listener once.
        dispatch.invoke(manager);
        assertEquals(1, destroyed.size());

        // After registering again and then unregistering, the dispatch reaches no listener, so the
        // count stays at 1.
        PreferenceUtils.registerActivityDestroyListener(preference, listener);
        PreferenceUtils.unregisterActivityDestroyListener(preference, listener);
        dispatch.invoke(manager);
        assertEquals(1, destroyed.size());
        // Neither helper detaches the preference from its manager.
        assertTrue(preference.getPreferenceManager() == manager);
    }

    /**
     * Builds a fresh Preference, applies the helper with the given attributes (null allowed) and
     * returns the resulting layout resource.
     */
    private int layoutFor(AttributeSet attrs) {
        Preference preference = new Preference(activity);
        PreferenceUtils.applyCustomLayout(activity, preference, attrs);
        return preference.getLayoutResource();
    }
}
