package ads.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import ads.AdsManager;
import app.ads.AttachAwareLayout;
import error.NetworkException;
import error.SdkException;
import ad.response.parse.CreativeResult;
import ad.loading.AdLoader;
import ad.loading.AdPresenter;
import ad.loading.BaseRequest;
import ad.loading.RequestSpec;
import ad.loading.SimpleAdShower;

import com.airpush.injector.internal.ads.cache.page.inline.InlineAdPresenter;
import com.airpush.injector.internal.ads.cache.page.inline.InlineAdView;
import com.airpush.injector.internal.ads.cache.vast.VastAdConfig;
import com.airpush.injector.internal.ads.cache.vast.VastAdLayout;
import com.airpush.injector.internal.ads.cache.vast.VastBannerPresenter;
import com.airpush.injector.internal.ads.creative.format.image.ImageAdPresenter;
import com.airpush.injector.internal.ads.creative.format.image.ImageAdView;
import com.airpush.injector.internal.ads.creative.format.image.ImageCreative;
import com.airpush.injector.internal.ads.creative.format.interactive.InteractiveAdPresenter;
import com.airpush.injector.internal.ads.creative.format.interactive.InteractiveAdView;
import com.airpush.injector.internal.ads.creative.format.interactive.InteractiveCreative;
import com.airpush.injector.internal.ads.creative.format.video.VideoAdPresenter;
import com.airpush.injector.internal.ads.creative.format.video.VideoAdView;
import com.airpush.injector.internal.ads.creative.format.video.VideoCreative;
import com.airpush.injector.internal.ads.mraid.AdConfig;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/**
 * Airpush in-app ad view: requests in-app ad creatives and builds their views and presenters.
 */
public class InAppAdView extends SimpleAdShower {

     //AirPushAds Height
     private int height = 0;
    //AirPushAds Width
    private int width = 0;

    /**
     * Without a size, width and height stay 0 and no size parameters are sent.
     */
    public InAppAdView(Context context) {
        super(context);
    }

    @Override
    protected RequestSpec getRequest() {
        // getAppId and getAppKey throw AdsInitializeException until initialize has set the
        // credentials, so building a request before then fails.
        return new BaseRequest(getContext(), AdsManager.getAppId(), AdsManager.getAppKey()) {

            @Override protected void addParams(HashMap<String, String> params) {
                params.put("banner_type", "inappad");

                // Size is sent only for at least 300 wide and 50 high: 320x50 is sent, 300x49 is
                // not. Both go out as decimal strings.
                if (width > 299 && height > 49) {
                    params.put("cWidth", "" +width);
                    params.put("cHeight", "" +height);
                }
            }

            @Override @NonNull public URL getUrl() throws MalformedURLException {
                if (AdsManager.isTestMode()) {
                    return new URL(System.getProperty("ads.api.base", "https://api.airpush.com")
                            + "/inappads/testinappadcall.php");
                } else {
                    return new URL(System.getProperty("ads.api.base", "https://api.airpush.com")
                            + "/inappads/inappadcall.php");
                }
            }
        };
    }

    @Override
    protected Class<? extends CreativeResult>[] getCreativeClasses() {
        // Parsed creatives are expected among these classes. createView and createPresenter cast
        // by creative type to the matching ones.
        return new Class[] {
                ImageCreative.class,
                VastAdConfig.class,
                VideoCreative.class,
                InteractiveCreative.class,
                AdConfig.class
        };
    }

    @Override
    protected View createView(Context context, CreativeResult creative) throws NetworkException {

        // The view class chosen per type must match the view cast in createPresenter for that
        // type, or presenter creation throws ClassCastException.
        if (creative.getCreativeType() == 1) {
            return new ImageAdView(context, (ImageCreative) creative);

        }else if (creative.getCreativeType() == 3) {
            return new VideoAdView(context, (VideoCreative) creative);

        }else if (creative.getCreativeType() == 8) {
            return new InlineAdView(context, (AdConfig) creative);

        } else if (creative.getCreativeType() == 5) {
            return new InteractiveAdView(context, (InteractiveCreative) creative);

            } else if (creative.getCreativeType() == 2) {
            VastAdConfig vastAdConfig = (VastAdConfig) creative;
            vastAdConfig.getPlayer().load();
            throw new NullPointerException();

        } else {
            // Unknown creative types are rejected before any presenter is built.
            throw new NetworkException("Received not supported creative");
        }
    }

    /**
     * AirPush AdView Constructor
     * @param context {@link Context}
     * @param height AirPushAds Height
     * @param width AirPushAds Width
     */
    public InAppAdView(Context context, int height, int width) {
        // Parameters come as height then width, the reverse of the usual order.
        super(context);
        this.height = height;
        this.width = width;
    }

    /**
     * Must handle every type createView builds a view for. The view and creative casts rely on the
     * pairing made there.
     */
    @Override
    protected AdPresenter createPresenter(AttachAwareLayout container,
                                          View view,
                                          CreativeResult creative,
                                          AdLoader.AdLoaderListener listener) throws SdkException {
        if (creative.getCreativeType() == 2) {
            return new VastBannerPresenter(container, (VastAdLayout) view, (VastAdConfig) creative, listener);
        } else if (creative.getCreativeType() == 5) {
            return new InteractiveAdPresenter(container, (InteractiveAdView) view, (InteractiveCreative) creative, listener);
        }else if (creative.getCreativeType() == 1) {
            return new ImageAdPresenter(container, (ImageAdView) view, (ImageCreative) creative, listener);
        }else if (creative.getCreativeType() == 3) {
            return new VideoAdPresenter(container, (VideoAdView) view, (VideoCreative) creative, listener);
        }else if (creative.getCreativeType() == 8) {
            return new InlineAdPresenter(container, (InlineAdView) view, (AdConfig) creative, listener);
        }else {
            throw new NetworkException("Can't find suitable controller for creative Id: "
                    + creative.getCreativeType());
        }
    }
}
