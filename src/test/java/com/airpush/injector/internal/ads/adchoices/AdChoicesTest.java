/*
 * Drives the AdChoices badge that an AdContainer shows inside a Robolectric activity, using taps
 * on the badge's first child. The first tap reveals the label, and the second hides it and opens
 * an AdDialog. The dialog's web view hands links to the activity, and its button dismisses the
 * dialog, after which a third tap expands the badge again. The helper toggles Robolectric's check
 * that makes starting an unresolvable activity throw. This lets the test show that the dialog's
 * web client handles a link with no matching activity without throwing.
 */
package com.airpush.injector.internal.ads.adchoices;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import ads.TestSupport;
import app.ads.AdContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Method;

import static ads.TestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdChoicesTest {

    @Test
    public void badgeExpandsThenOpensTheInfoDialogWhichCloses() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdContainer container = new AdContainer(activity);
        activity.setContentView(container);
        container.showAdChoices(0);
        // The badge is taken to be the container's first child, and the badge's own first child is
        // the area that receives clicks.
        AdChoicesView badge = (AdChoicesView) container.getChildAt(0);
        View tapArea = badge.getChildAt(0);
        TextView label = find(badge, TextView.class);
        // The label starts hidden; only taps change it.
        assertEquals(View.GONE, label.getVisibility());

        tapArea.performClick();
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("AdChoices", label.getText().toString());
        // One tap only expands the badge; no dialog exists yet.
        assertNull(ShadowDialog.getLatestDialog());

        // A second tap on an expanded badge collapses it and opens the dialog instead.
        tapArea.performClick();
        assertEquals(View.GONE, label.getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AdDialog && dialog.isShowing());

        // The web view is a private field, so it is read by reflection from the AdLayout found in
        // the dialog's decor view.
        WebView info = (WebView) TestSupport.field(AdLayout.class, "webView")
                .get(find(dialog.getWindow().getDecorView(), AdLayout.class));
        // The WebViewClient is called directly, and a plain https link must become an activity
        // start carrying that URL as data.
        shadowOf(info).getWebViewClient().shouldOverrideUrlLoading(info, "https://info.example/");
        assertEquals("https://info.example/", shadowOf(activity)
                .getNextStartedActivity().getDataString());
        // With the check on, a start that no activity resolves would throw, so the next call
        // passes only if the client copes with the unknown scheme itself.
        checkActivities(true);
        shadowOf(info).getWebViewClient().shouldOverrideUrlLoading(info, "nosuchapp://page");
        // The check is turned off again so that later starts in this run are not affected.
        checkActivities(false);

        find(dialog.getWindow().getDecorView(), Button.class).performClick();
        assertFalse(dialog.isShowing());

        // After dismissal the badge is back in its collapsed state, so a tap expands it rather
        // than reopening the dialog.
        tapArea.performClick();
        assertEquals(View.VISIBLE, label.getVisibility());
        assertNotNull(tapArea.getBackground());
    }

    /** Makes starting an activity that nothing handles throw, as on a device. */
    private static void checkActivities(boolean check) throws Exception {
        Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        // The method is not public, so it is looked up by name, made accessible and invoked on the
        // shadow extracted from the live instrumentation.
        Method method = ShadowInstrumentation.class.getDeclaredMethod("checkActivities", boolean.class);
        method.setAccessible(true);
        method.invoke(instrumentation, check);
    }
}
