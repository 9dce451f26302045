/*
 * Robolectric tests of the device data the SDK sends: the ad request parameters, the feature JSON
 * built from telephony state, and the saved opt-out flag. The reset SDK supplies the connected
 * Wi-Fi network and the ANDROID_ID that the parameter checks rely on.
 */
package app.device.info;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import ads.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSdk();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void requestParamsCarryCredentialsAndDeviceValues() {
        Map<String, String> params = new DeviceParamsCollector(app).buildParams(app, "app-1", "key-1");
        assertEquals("app-1", params.get("appId"));
        assertEquals("key-1", params.get("apiKey"));
        assertEquals(Build.MODEL, params.get("model"));
        assertEquals("9.03", params.get("sdkLibraryVersion"));
        // The reset's fake Wi-Fi network shows up as wifi=1 and fastNetwork=true.
        assertEquals("1", params.get("wifi"));
        assertEquals("true", params.get("fastNetwork"));
        // The ANDROID_ID is sent as a 32-character value, the length of an MD5 hex string.
        assertEquals(32, params.get("androidIdMd5").length());
        // Screen size is two numbers joined by an underscore.
        assertTrue(params.get("screenSize").matches("\\d+_\\d+"));
        assertEquals(app.getPackageName(), params.get("packageName"));
    }

    @Test
    public void featuresFollowTheSimState() throws Exception {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // With no SIM, sms and tel are false while inline video is still supported.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        JSONObject features = DeviceInfo.buildFeatureJson(app);
        assertFalse(features.getBoolean("sms"));
        assertFalse(features.getBoolean("tel"));
        assertTrue(features.getBoolean("inlineVideo"));
        // A ready SIM turns both sms and tel back to true.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        features = DeviceInfo.buildFeatureJson(app);
        assertTrue(features.getBoolean("sms"));
        assertTrue(features.getBoolean("tel"));
    }

    @Test
    public void optOutIsUnknownUntilSaved() {
        // Opt-out reads null until something is saved, then reads back the saved value.
        assertNull(DeviceInfo.getOptOutStatus(app));
        assertTrue(DeviceInfo.saveOptOut(app, false));
        assertEquals(Boolean.FALSE, DeviceInfo.getOptOutStatus(app));

        // Saving still works after request params have been built, and true then reads back.
        new DeviceParamsCollector(app).buildParams(app, "app-1", "key-1");
        assertTrue(DeviceInfo.saveOptOut(app, true));
        assertEquals(Boolean.TRUE, DeviceInfo.getOptOutStatus(app));
    }
}
