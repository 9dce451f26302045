package app.device.info;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects the app credentials and the device values that an ad request sends.
 */
public class DeviceParamsCollector {

    private final Context context;

    public DeviceParamsCollector(Context context) {
        this.context = context.getApplicationContext();
    }

    public Map<String, String> buildParams(Context context, String adUnitId, String appKey) {
        Map<String, String> params = new HashMap<>();
        params.put("appId", adUnitId);
        params.put("apiKey", appKey);
        params.put("imeiKey", DeviceInfo.getImeiKey());
        params.put("advertisingId", DeviceInfo.fetchAdvertisingId(context));
        params.put("limitAdTracking", String.valueOf(DeviceInfo.fetchLimitAdTracking(context)));
        params.put("sdkLibraryVersion", DeviceInfo.getLibraryVersion());
        params.put("signingHash", DeviceInfo.getSigningHash(this.context.getPackageName()));
        params.put("hashSalt", String.valueOf(DeviceInfo.getHashSalt()));
        params.put("hash", DeviceInfo.getHash());
        params.put("timestamp", DeviceInfo.getTimestamp());
        params.put("mobCountry", DeviceInfo.getMobCountry());
        params.put("simCountry", DeviceInfo.getSimCountry());
        params.put("simOperator", DeviceInfo.getSimOperatorName(context));
        params.put("networkOperator", DeviceInfo.getNetworkOperatorName(context));
        params.put("carrier", DeviceInfo.getCarrierName());
        params.put("connectionType", DeviceInfo.getConnectionType());
        params.put("networkName", DeviceInfo.getNetworkName());
        params.put("networkSubtype", DeviceInfo.getNetworkSubtype(context));
        params.put("wifi", String.valueOf(DeviceInfo.getWifiState(context)));
        params.put("fastNetwork", String.valueOf(DeviceInfo.isMobileDataFast(context)));
        params.put("latitude", DeviceInfo.getLatitude());
        params.put("longitude", DeviceInfo.getLongitude());
        params.put("postalCode", DeviceInfo.getPostalCode(context));
        params.put("country", DeviceInfo.fetchCountryName(context));
        params.put("manufacturer", DeviceInfo.getManufacturer());
        params.put("model", DeviceInfo.getModel());
        params.put("androidSdk", DeviceInfo.getSdkVersion());
        params.put("androidIdMd5", DeviceInfo.getAndroidIdMd5(context));
        params.put("androidIdSha1", DeviceInfo.getAndroidIdSha1(context));
        params.put("account", DeviceInfo.getAccountName(context));
        params.put("packageName", DeviceInfo.getPackageName(context));
        params.put("appLabel", DeviceInfo.getAppLabel(context));
        params.put("appVersion", DeviceInfo.getAppVersion());
        params.put("unknownSources", DeviceInfo.getUnknownSourcesSetting(context));
        params.put("density", DeviceInfo.getDensity(context));
        params.put("densityDpi", DeviceInfo.getDensityDpi(context));
        params.put("densityScale", String.valueOf(DeviceInfo.getDensityScale()));
        params.put("screenDpi", String.valueOf(DeviceInfo.getScreenDpi()));
        params.put("screenSize", DeviceInfo.getScreenSize(context));
        params.put("largeScreen", String.valueOf(DeviceInfo.isLargeScreen(context)));
        params.put("tablet", String.valueOf(DeviceInfo.isTablet()));
        params.put("phone", String.valueOf(DeviceInfo.isPhone()));
        params.put("storeAllowed", String.valueOf(DeviceInfo.isStoreAllowed()));
        params.put("language", DeviceInfo.getLanguage());
        return params;
    }
}
