/*
 * Builds a POST request spec. getBody merges a test flag, device features, collected device
 * parameters and subclass parameters into one map, then form-encodes it as key=value pairs joined
 * by '&'. The headers are fixed apart from the user agent. Responses are gunzipped, and preprocess
 * passes them through unchanged.
 */
package ad.loading;

import android.content.Context;
import android.support.annotation.NonNull;

import ad.util.DeviceInfo;
import ad.util.NetworkUtil;
import ads.AdsManager;
import app.ads.GzipUtil;
import app.ads.Logger;
import app.device.info.DeviceParamsCollector;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequest implements RequestSpec {

    /**
     * Called last in getBody, so subclass values override any same-named key set before it.
     */
    protected abstract void addParams(HashMap<String, String> params);

    private Context context;

    private String appKey;

    private String adUnitId;

    /**
     * The body parameters. They accumulate across getBody calls and are never cleared.
     */
    private HashMap<String, String> params = new HashMap<>();

    public BaseRequest(Context context, String adUnitId, String appKey) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.appKey = appKey;
    }

    @NonNull
    @Override
    public String getHttpMethod() {
        return "POST";
    }

    @NonNull
    @Override
    public HashMap<String, String> getHeaders() {
        // A new map on every call, so body parameters never become HTTP headers.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("User-Agent", NetworkUtil.getUserAgent(context));
        headers.put("Charset-Agent", "UTF-8");
        headers.put("connection-Agent", "close");
        headers.put("Accept-Encoding", "gzip");
        return headers;
    }

    @NonNull
    @Override
    public byte[] getBody() {
        // Once added, sdk_test stays in the map, since params persists across calls.
        if (AdsManager.isTestMode()) {
            params.put("sdk_test", "1");
        }
        params.put("supports", DeviceInfo.getDeviceFeatures(context).toString());

        // A failure in device collection is printed and skipped; the body is still built, without
        // those keys.
        try {
            DeviceParamsCollector parametersCollector = new DeviceParamsCollector(context);
            Map<String, String> deviceParams = parametersCollector.buildParams(context, adUnitId, appKey);
            params.putAll(deviceParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        addParams(params);
        StringBuilder requestString = new StringBuilder();
        // Example: {a=1, b=x y} encodes to a=1&b=x+y, with pairs in HashMap iteration order, which
        // is not fixed.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            try {
                if (requestString.length() != 0) {
                    requestString.append('&');
                }

                requestString.append(URLEncoder.encode(entry.getKey(), "UTF-8"));

                requestString.append('=');

                // String.valueOf turns a null value into the text null rather than failing.
                requestString.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            } catch (Exception e) {
                Logger.logThrowable(e);
            }
        }
        Logger.logInfo("Parameters: " + params);
        return requestString.toString().getBytes();
    }

    @NonNull
    @Override
    public byte[] decompress(byte[] rawData) {
        return GzipUtil.gunzip(rawData);
    }

    @NonNull
    @Override
    public byte[] preprocess(@NonNull byte[] rawResponse) {
        return rawResponse;
    }

}
