package com.airpush.injector.internal.ads.adchoices;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.ads.AdContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static ads.TestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdChoicesTest {

    @Test
    public void badgeExpandsThenOpensTheInfoDialogWhichCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdContainer container = new AdContainer(activity);
        activity.setContentView(container);
        container.show2(0);
        AdChoicesView badge = (AdChoicesView) container.getChildAt(0);
        View tapArea = badge.getChildAt(0);
        TextView label = find(badge, TextView.class);
        assertEquals(View.GONE, label.getVisibility());

        tapArea.performClick();
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("AdChoices", label.getText().toString());
        assertNull(ShadowDialog.getLatestDialog());

        tapArea.performClick();
        assertEquals(View.GONE, label.getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AdDialog && dialog.isShowing());

        find(dialog.getWindow().getDecorView(), Button.class).performClick();
        assertFalse(dialog.isShowing());
    }
}
