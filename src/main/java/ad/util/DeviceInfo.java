/*
 * Reports device capabilities and display size. getDeviceFeatures builds a JSON object of booleans
 * from SIM state, the presence of an activity that handles web links, storage permission and mount
 * state, with inlineVideo fixed to true. prefetchScreen queries both display dimensions through
 * the private helpers.
 */
package ad.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import app.ads.Logger;

import org.json.JSONObject;

import java.util.List;

public class DeviceInfo {

    private static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // getSize fills the Point with the display size in pixels, and only the y coordinate is
        // returned here.
        display.getSize(size);
        return size.y;
    }

    private static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    public static JSONObject getDeviceFeatures(Context context) {
        try {
            TelephonyManager telMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            boolean canSMS = false;
            boolean canTel = false;

            // sms and tel are both true only when a TelephonyManager exists and the SIM state is
            // READY; any other state leaves both false.
            if (telMgr != null && telMgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
                canSMS = true;
                canTel = true;
            }

            // calendar is reported true whenever some activity can open a plain http link.
            boolean canCreateCalendar = hasBrowserActivity(context);

            int hasWriteStoragePermission = context.checkCallingOrSelfPermission(
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean canSaveImages = false;

            String storageState = Environment.getExternalStorageState();

            // Saving images needs both the granted write permission and mounted external storage;
            // read-only media leaves it false.
            if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED
                    && storageState.equals(Environment.MEDIA_MOUNTED))
                canSaveImages = true;

            JSONObject features = new JSONObject();
            features.put("sms", canSMS);
            features.put("tel", canTel);
            features.put("calendar", canCreateCalendar);
            features.put("storePictures", canSaveImages);
            features.put("inlineVideo", true);

            return features;
        } catch (Exception e) {
            // Any exception, including a JSONException from put, is logged and the method returns
            // null, so callers must handle a null result.
            Logger.logThrowable(e);
        }
        return null;
    }

    public static void prefetchScreen(Context context) {
        getScreenWidth(context);
        getScreenHeight(context);
    }

    private static boolean hasBrowserActivity(Context context) {
        Intent intentBrowser;
        intentBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com"));
        PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits results to activities accepting CATEGORY_DEFAULT, the ones a
        // plain startActivity could resolve.
        List list = packageManager.queryIntentActivities(intentBrowser, PackageManager.MATCH_DEFAULT_ONLY);
        return (list.size() > 0);
    }
}
