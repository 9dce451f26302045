/*
 * Gathers device, network, locale, display and advertising details for an Android app, mostly
 * through static helpers that take a Context and fall back to "", "0", "NOT FOUND", false or null
 * when a lookup fails. Several results are cached in static fields that all callers share.
 * fetchAdvertisingId stores advertisingId, which getOptOutStatus compares against and saveOptOut
 * writes, so it must run first for a saved opt-out to be recognized. getPostalCode and
 * fetchCountryName read the latitude and longitude fields and keep their first non-empty answer,
 * and getHash keeps a salted MD5 of getTimestamp. The plain getters return whatever their fields
 * currently hold.
 */
package app.device.info;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import ad.util.CipherUtil;

/**
 * Every member is static, so cached values are shared by all callers in the process, and no access
 * to them is synchronized.
 */
@Deprecated
public class DeviceInfo {

    private static boolean isTablet, hasSmsCapability;
    private static float screenScale;
    /**
     * getHash prepends this salt as decimal text, so the hashed input begins "29011" followed by
     * the getTimestamp string.
     */
    private static int hashSalt = 29011;
    /**
     * "0" in cachedHash means the hash has not been computed yet, and getHash replaces it on its
     * first call.
     */
    private static String cachedHash = "0", simCountry, mobCountry;
    /**
     * "0" means the coordinate is unknown. getPostalCode and fetchCountryName skip the geocoder
     * lookup while either coordinate is "0" or null.
     */
    private static String longitude = "0", latitude = "0";
    private static int screenDpi;
    private static String countryName, postalCode, advertisingId, carrierName;

    private static String connectionType, networkName;
    private static boolean limitAdTracking, isStoreAllowed;

    private static String appVersion;

    static String getImeiKey() {
        return "IMEI";
    }

    /**
     * Called with the raw id only on the success path of fetchAdvertisingId, before the field is
     * assigned. The fallback path never calls it.
     */
    static void onAdvertisingIdReady(String advertisingId) {
        //leave empty
    }

    /**
     * Looks up the Play services advertising client by reflection, so it runs whether or not that
     * library is on the classpath. Any failure (class missing, service unavailable, a call on the
     * main thread) returns the CipherUtil.md5 value built from Build.SERIAL instead. The value
     * returned is kept as the current advertisingId that saveOptOut stores.
     */
    static String fetchAdvertisingId(Context context) {
        try {
            Class<?> advertisingIdClientClass = Class
                    .forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method getAdvertisingIdInfo = advertisingIdClientClass.getDeclaredMethod("getAdvertisingIdInfo",
                    Context.class);
            // The receiver is null because getAdvertisingIdInfo is invoked as a static method.
            Object advertisingIdInfo = getAdvertisingIdInfo.invoke(null, context);
            Class<?> infoClass = advertisingIdInfo.getClass();
            // getMethod searches the runtime class of the returned object and finds only public
            // methods, including inherited ones.
            Method getId = infoClass.getMethod("getId");
            String adId = (String) getId.invoke(advertisingIdInfo);
            onAdvertisingIdReady(adId);
            return advertisingId = adId;
        } catch (Exception e) {
            return advertisingId = CipherUtil.md5(Build.SERIAL, "NOT-FOUND");
        }
    }

    static String getLibraryVersion() {
        return "9.03";
    }

    static String getSigningHash(String packageName) {
        return "SIGNING_HASH_PLACEHOLDER";
    }

    static String getMobCountry() {
        return mobCountry;
    }

    static int getHashSalt() {
        return hashSalt;
    }

    /**
     * The result joins four parts with underscores: the formatted local date-time, the long zone
     * name, the zone ID and the short standard-time zone name. All of them depend on the default
     * locale and time zone. "00" is returned only if formatting throws.
     */
    static String getTimestamp() {
        String timestamp = "00";
        try {
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // getDisplayName(false, 0) asks for the short style, because TimeZone.SHORT is 0, and
            // for the non-daylight name.
            timestamp = simpleDate.format(new Date()) + "_" + simpleDate.getTimeZone().getDisplayName() + "_"
                    + simpleDate.getTimeZone().getID() + "_"
                    + simpleDate.getTimeZone().getDisplayName(false, 0);
        } catch (Exception e) {
        }
        return timestamp;
    }

    static String getSimOperatorName(Context context) {
        if (context == null) {
            return "";
        }
        String simName = "";
        TelephonyManager telephony = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // With no ready SIM the name stays empty.
        if (telephony != null && telephony.getSimState() == TelephonyManager.SIM_STATE_READY) {
            simName = telephony.getSimOperatorName();
        }
        return simName;
    }

    static int getScreenDpi() {
        return screenDpi;
    }

    static String getCarrierName() {
        return carrierName;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    /**
     * Only GSM phones report a name. CDMA, SIP or no-phone devices get "".
     */
    static String getNetworkOperatorName(Context context) {
        if (context == null) {
            return "";
        }
        String simName = "";
        TelephonyManager telephony = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null && telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
            simName = telephony.getNetworkOperatorName();
        }
        return simName;
    }

    static String getLatitude() {
        return latitude;
    }

    public static String getConnectionType() {
        return connectionType;
    }

    public static String getNetworkName() {
        return networkName;
    }

    static String getLongitude() {
        return longitude;
    }

    static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    static String getModel() {
        return Build.MODEL;
    }

    /**
     * The first non-empty postal code is cached. If the address has no postal code, the field
     * becomes null and the next call tries again.
     */
    static String getPostalCode(Context context) {
        try {
            if (postalCode != null && !postalCode.isEmpty()) {
                return postalCode;
            }
            // The Geocoder is built before the coordinate check, so it is created even when no
            // lookup follows.
            Geocoder geocoder = new Geocoder(context);
            if (latitude == null || latitude.equals("0") || longitude == null || longitude.equals("0")) {
                // The coordinates are unknown, so this returns the current cached value, which may
                // be null or "".
                return postalCode;
            }
            // getFromLocation is a blocking lookup. A malformed coordinate string makes
            // parseDouble throw NumberFormatException, which the first catch absorbs and leaves
            // the field unchanged.
            List<Address> addressList = geocoder.getFromLocation(Double.parseDouble(latitude),
                    Double.parseDouble(longitude), 1);
            if (!addressList.isEmpty()) {
                Address address = addressList.get(0);
                postalCode = address.getPostalCode();
            }
        } catch (Exception e) {
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return postalCode;
    }

    /**
     * Uses the same reflective lookup as fetchAdvertisingId. On any failure it returns the
     * previous limitAdTracking value, which is false until a lookup has succeeded.
     */
    static boolean fetchLimitAdTracking(Context context) {
        try {
            Class<?> advertisingIdClientClass = Class
                    .forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method getAdvertisingIdInfo = advertisingIdClientClass.getDeclaredMethod("getAdvertisingIdInfo",
                    Context.class);
            Object advertisingIdInfo = getAdvertisingIdInfo.invoke(null, context);
            Class<?> infoClass = advertisingIdInfo.getClass();
            Method isLimitAdTrackingEnabled = infoClass.getMethod("isLimitAdTrackingEnabled");
            // A null Boolean result would throw NullPointerException on unboxing. The catch
            // absorbs it and leaves the old value in place.
            limitAdTracking = (Boolean) isLimitAdTrackingEnabled.invoke(advertisingIdInfo);
        } catch (Exception e) {
        }
        return limitAdTracking;
    }

    static String getSimCountry() {
        return simCountry;
    }

    static String getSdkVersion() {
        return Build.VERSION.SDK_INT + "";
    }

    public static boolean isStoreAllowed() {
        return isStoreAllowed;
    }

    public static boolean isTablet() {
        return isTablet;
    }

    public static boolean isPhone() {
        return hasSmsCapability;
    }

    /**
     * A null ANDROID_ID makes plainText.getBytes() throw NullPointerException, which is caught
     * silently and leads to "NOT FOUND".
     */
    static String getAndroidIdMd5(Context context) {
        if (context == null) {
            return "";
        }
        try {
            String plainText = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            MessageDigest mdEnc = MessageDigest.getInstance("MD5");
            mdEnc.update(plainText.getBytes(), 0, plainText.length());
            // %032x pads the digest with leading zeros to exactly 32 hex digits.
            return String.format("%032x", new BigInteger(1, mdEnc.digest()));
        } catch (NullPointerException e) {
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "NOT FOUND";
    }

    static String getAndroidIdSha1(Context context) {
        if (context == null) {
            return "";
        }
        try {
            String plainText = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            MessageDigest mdEnc = MessageDigest.getInstance("SHA-1");
            mdEnc.update(plainText.getBytes(), 0, plainText.length());
            // Unlike getAndroidIdMd5, leading zero digits are dropped here. A digest whose first
            // byte is 0x0a therefore yields 39 hex characters instead of 40.
            return new BigInteger(1, mdEnc.digest()).toString(16);
        } catch (NullPointerException e) {
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "NOT FOUND";
    }

    /**
     * Returns 1 only when the active network is connected and its type name is exactly "WIFI", and
     * 0 otherwise. It returns 0 for a null context.
     */
    static int getWifiState(Context context) {
        if (context == null) {
            return 0;
        }
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        if ((activeNetwork != null) && activeNetwork.isConnected() && (activeNetwork.getTypeName().equals("WIFI"))) {
            return 1;
        }

        return 0;
    }

    /**
     * Uses the same caching and "0"-means-unknown rule as getPostalCode, with the same blocking
     * lookup.
     */
    static String fetchCountryName(Context context) {
        try {
            if (countryName != null && !countryName.isEmpty()) {
                return countryName;
            }
            Geocoder geocoder = new Geocoder(context);
            if (latitude == null || latitude.equals("0") || longitude == null || longitude.equals("0")) {
                return countryName;
            }
            List<Address> addressList = geocoder.getFromLocation(Double.parseDouble(latitude),
                    Double.parseDouble(longitude), 1);
            if (!addressList.isEmpty()) {
                Address address = addressList.get(0);
                countryName = address.getCountryName();
            }
        } catch (Exception e) {
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return countryName;
    }

    /**
     * Returns the name of the first account of the given type. It returns "" when the permission
     * is missing, when the SDK is below ECLAIR, or when no account exists, because accounts[0] on
     * an empty array throws and the catch absorbs it.
     */
    static String getAccountName(Context context) {
        String result = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                if (context.checkCallingOrSelfPermission(
                        "android.permission.GET_ACCOUNTS") == PackageManager.PERMISSION_GRANTED) {
                    AccountManager accountManager = AccountManager.get(context);
                    Account[] accounts = accountManager.getAccountsByType("com.google");
                    result = accounts[0].name;
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Gives the subtype name, such as "LTE" or "HSPA", only for a connected network whose type
     * name is not "WIFI". Otherwise it returns "".
     */
    static String getNetworkSubtype(Context context) {
        if (context != null) {
            ConnectivityManager connManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
            if ((activeNetwork != null) && activeNetwork.isConnected() && (!activeNetwork.getTypeName().equals("WIFI"))) {
                return activeNetwork.getSubtypeName();
            }
        }
        return "";
    }

    static String getPackageName(Context context) {
        try {
            return context.getPackageName();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Gives the logical density as text, for example "2.0". A null context throws, because there
     * is no guard.
     */
    static String getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density + "";
    }

    /**
     * Gives the density bucket as text, for example "320".
     */
    static String getDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi + "";
    }

    /**
     * Returns "width_height" in pixels, for example "1080_1920". API 13 and later use getSize, and
     * older versions use getWidth and getHeight. A null context yields "".
     */
    static String getScreenSize(Context context) {
        String size = "";
        if (context != null) {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point windowSize = new Point();
                display.getSize(windowSize);
                size = windowSize.x + "_" + windowSize.y;
            } else {
                size = display.getWidth() + "_" + display.getHeight();
            }
        }
        return size;
    }

    /**
     * Builds five boolean capability flags. Any exception, including one from a null context,
     * returns null instead of an object, so callers must check for null.
     */
    public static JSONObject buildFeatureJson(Context context) {
        try {
            boolean hasSms = false, hasTel = false;
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if ((tm) != null) {
                // sms and tel are the same test: both are true only when the SIM is ready.
                if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                    hasSms = true;
                    hasTel = true;
                }
            }

            boolean isCal = false;
            // The calendar flag becomes true above API 7 when some activity resolves ACTION_EDIT.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
                isCal = hasActivity(context, Intent.ACTION_EDIT);
            }

            boolean hasStore = false;
            // The storePictures flag needs both the write permission and mounted external storage.
            if (context.checkCallingOrSelfPermission(
                    "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED &&
                    Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                hasStore = true;
            }

            boolean isVideo = true;
            // Inline video is reported as unavailable on API 10 and below.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                isVideo = false;
            }

            JSONObject features = new JSONObject();
            features.put("sms", hasSms);
            features.put("tel", hasTel);
            features.put("calendar", isCal);
            features.put("storePictures", hasStore);
            features.put("inlineVideo", isVideo);

            return features;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Wi-Fi always counts as fast. A mobile network counts as fast only if its subtype is one
     * listed as true below. Any other network type, and any exception, gives false.
     */
    static boolean isMobileDataFast(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();

            if (info == null || !info.isConnected()) {
                return false;
            }//not connected
            int netType = info.getType();
            if (netType == ConnectivityManager.TYPE_WIFI) {
                System.out.println("CONNECTED VIA WIFI");
                return true;
            } else if (netType == ConnectivityManager.TYPE_MOBILE) {
                int netSubtype = info.getSubtype();
                // GPRS, EDGE, CDMA, 1xRTT and IDEN are slow. Any subtype not listed, including
                // NETWORK_TYPE_UNKNOWN, falls to default and is treated as slow too.
                switch (netSubtype) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return true;
                    default:
                        return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns one of three results. It gives null when no choice has been saved or when reading
     * fails. It gives true only when the saved flag is true and the saved id matches the current
     * advertisingId, ignoring case. Otherwise it gives false.
     */
    public static Boolean getOptOutStatus(Context context) {
        try {
            SharedPreferences opPref = context.getSharedPreferences("daoptout", Context.MODE_PRIVATE);
            if (opPref.contains("adopt")) {
                if (opPref.getBoolean("adopt", false)) {
                    String sAdv = opPref.getString("adv", null);
                    // If advertisingId is still null because fetchAdvertisingId has not run, a
                    // saved opt-out reads as false.
                    if (sAdv != null && advertisingId != null && sAdv.equalsIgnoreCase(advertisingId)) {
                        return true;
                    }
                }
                return false;
            }
        } catch (Exception e) {
            //do nothing
        }
        return null;
    }

    /**
     * API 17 to 20 read the value from Settings.Global, and other levels read it from
     * Settings.Secure. The stored string is returned as is and may be null when the setting is
     * absent. Only an exception yields "0".
     */
    static String getUnknownSourcesSetting(Context context) {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return Settings.Global.getString(context.getContentResolver(),
                        Settings.Secure.INSTALL_NON_MARKET_APPS);
            } else {
                return Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.INSTALL_NON_MARKET_APPS);
            }
        } catch (Exception e) {
        }
        return "0";
    }

    /**
     * Converts the pixel size to dp by dividing by density. For example, 1200x1920 at density 2.0
     * gives 600x960 dp and returns true, while 1080x1920 at 3.0 gives 360x640 dp and returns
     * false.
     */
    static boolean isLargeScreen(Context context) {
        //LARGE SCREENS ARE DEFINED AS >= 600dp x 600dp
        DisplayMetrics displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        float widthPixels = display.getWidth();
        float heightPixels = display.getHeight();
        float scaleFactor = displayMetrics.density;
        float widthDp = widthPixels / scaleFactor;
        float heightDp = heightPixels / scaleFactor;

        if (widthDp >= 600 && heightDp >= 600) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns "(unknown)" when the package cannot be found. It returns "" for other failures,
     * including a label that is a CharSequence but not a String, because the cast then throws
     * ClassCastException.
     */
    static String getAppLabel(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai;
            try {
                ai = pm.getApplicationInfo(context.getPackageName(), 0);
            } catch (final PackageManager.NameNotFoundException e) {
                ai = null;
            }
            return (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Gives the language name shown in the default locale, such as "English", not an ISO code.
     */
    static String getLanguage() {
        return Locale.getDefault().getDisplayLanguage();
    }

    /**
     * The hash is computed once per process, so later calls return the same value even though
     * getTimestamp changes. If md5 returns "", that result is not "0" and is kept.
     */
    static String getHash() {
        if (cachedHash.equals("0")) {
            cachedHash = md5(hashSalt + getTimestamp());
        }
        return cachedHash;
    }

    public static float getDensityScale() {
        return screenScale;
    }

    final static String md5(String plainText) {
        try {
            MessageDigest mdEnc = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // across devices.
            mdEnc.update(plainText.getBytes());
            return String.format("%032x", new BigInteger(1, mdEnc.digest()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Counts only activities that match with MATCH_DEFAULT_ONLY, meaning those that accept
     * CATEGORY_DEFAULT. A null ctx throws NullPointerException to the caller.
     */
    static boolean hasActivity(Context ctx, String action)
            throws NullPointerException, Exception {
        Intent intent = new Intent(action);
        if (ctx.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                .size() > 0) {
            return true;
        }
        return false;
    }

    public static float toDp(float pixel, Context context) throws Exception {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The scale is derived from densityDpi relative to the 160 dpi baseline. For example, 480
        // dpi gives 3.0, so 300 px converts to 100 dp.
        float density = metrics.densityDpi / 160f;
        return pixel / density;
    }

    /**
     * Writes the flag together with the current advertisingId, so getOptOutStatus later honors the
     * flag only for that same id. commit writes synchronously and returns its success. A null
     * advertisingId removes the "adv" entry, which makes a later status check return false.
     */
    public static boolean saveOptOut(Context context, boolean optout) {
        try {
            SharedPreferences opPref = context.getSharedPreferences("daoptout", Context.MODE_PRIVATE);
            SharedPreferences.Editor opEdit = opPref.edit();
            opEdit.putBoolean("adopt", optout);
            opEdit.putString("adv", advertisingId);
            return opEdit.commit();
        } catch (Exception e) {
            //do nothing
        }
        return false;
    }
}
