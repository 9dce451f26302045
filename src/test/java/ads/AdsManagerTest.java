/*
 * Robolectric tests of AdsManager start-up. Credentials are readable only after initialize, and a
 * second initialize does not replace them. The integration check fails on a wrong controller
 * activity theme or on missing permissions. In test mode the SDK uses separate ad endpoints and
 * drops queued statistics. Every test starts from a reset SDK, so singletons left by an earlier
 * test cannot leak in.
 */
package ads;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;


import ads.view.InAppAdView;
import ads.view.RichMediaAdView;
import app.controller.ControllerActivity;
import app.statistics.queue.StatisticsEvent;
import app.statistics.queue.StatisticsManager;
import lib.ads.sdk.view.core.error.AdsInitializeException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;


import stub.server.StubAdServer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        // Clears AdsManager's flag and credentials and the database, statistics and screen-state
        // singletons. It also fakes a Wi-Fi network and an ANDROID_ID.
        TestSupport.resetSdk();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void initializeSetsCredentialsAndSecondCallOnlyWarns() {
        // Before initialize, reading the app id throws instead of returning a value.
        try {
            AdsManager.getAppId();
            fail("getAppId before initialize");
        } catch (AdsInitializeException expected) {
        }
        AdsManager.initialize(context, "app-1", "key-1");
        assertTrue(AdsManager.isInitialized());
        assertEquals("app-1", AdsManager.getAppId());
        assertEquals("key-1", AdsManager.getAppKey());

        // A second initialize with other credentials leaves the first ones in place.
        AdsManager.initialize(context, "app-2", "key-2");
        assertEquals("app-1", AdsManager.getAppId());
    }

    @Test
    public void integrationCheckRejectsAWrongThemeAndMissingPermissions() throws Exception {
        ActivityInfo info = context.getPackageManager().getActivityInfo(
                new ComponentName(context, ControllerActivity.class), 0);
        // Theme_Black on ControllerActivity must make initialize fail.
        info.theme = android.R.style.Theme_Black;
        shadowOf(context.getPackageManager()).addOrUpdateActivity(info);
        assertIntegrationError();

        // With the translucent theme the theme check passes, so the next failure can only come
        // from permissions: INTERNET is the only one requested.
        info.theme = android.R.style.Theme_Translucent_NoTitleBar;
        shadowOf(context.getPackageManager()).addOrUpdateActivity(info);
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .requestedPermissions = new String[] {Manifest.permission.INTERNET};
        // The SDK is reset before each case so nothing from the last attempt carries into the next
        // check.
        TestSupport.resetSdk();
        assertIntegrationError();

        // Requesting no permissions at all must also fail the check.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .requestedPermissions = null;
        TestSupport.resetSdk();
        assertIntegrationError();
    }

    @Test
    public void testModeUsesTheTestEndpointsAndDiscardsStatistics() throws Exception {
        // The local stub server records each ad call's parameters and every request line, such as
        // "GET /t".
        StubAdServer server = StubAdServer.start();
        try {
            AdsManager.initialize(context, "app-1", "key-1");
            AdsManager.setTestMode(true);
            TestSupport.load(new InAppAdView(context, 50, 320));
            // In test mode the in-app call goes to the test endpoint and carries sdk_test=1.
            assertEquals("/inappads/testinappadcall.php", server.lastAdParams().get("path"));
            assertEquals("1", server.lastAdParams().get("sdk_test"));
            // Rich media in test mode uses the plain adcall path.
            TestSupport.load(new RichMediaAdView(context));
            assertEquals("/mraid/adcall.php", server.lastAdParams().get("path"));

            // A tracking GET is queued while test mode is still on, and it must never reach the
            // server.
            StatisticsManager.getInstance().addEvents(StatisticsEvent.getEvent(server.baseUrl() + "/t"));
            AdsManager.setTestMode(false);
            TestSupport.load(new RichMediaAdView(context));
            // With test mode off, rich media switches to mraidadcall and sdk_test is no longer
            // sent.
            assertEquals("/mraid/mraidadcall.php", server.lastAdParams().get("path"));
            assertNull(server.lastAdParams().get("sdk_test"));
            // Gives the statistics worker time to send before checking that GET /t never arrived.
            Thread.sleep(300);
            assertFalse(server.requests().contains("GET /t"));
        } finally {
            server.stop();
        }
    }

    /**
     * initialize must throw with the message "Integration error", and the credentials must still
     * be unset afterwards.
     */
    private void assertIntegrationError() {
        try {
            AdsManager.initialize(context, "app", "key");
            fail("integration check passed");
        } catch (AdsInitializeException e) {
            assertEquals("Integration error", e.getMessage());
        }
        try {
            AdsManager.getAppKey();
            fail("credentials set after a failed check");
        } catch (AdsInitializeException expected) {
        }
    }
}
