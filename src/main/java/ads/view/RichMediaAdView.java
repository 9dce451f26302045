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
import ad.loading.AdShower;
import ad.loading.BaseRequest;
import ad.loading.RequestSpec;

import com.airpush.injector.internal.ads.cache.page.interstitial.InterstitialVideoView;
import com.airpush.injector.internal.ads.cache.page.interstitial.VideoInterstitialPresenter;
import com.airpush.injector.internal.ads.cache.vast.VastAdConfig;
import com.airpush.injector.internal.ads.cache.vast.VastAdLayout;
import com.airpush.injector.internal.ads.cache.vast.VastBannerPresenter;
import com.airpush.injector.internal.ads.mraid.AdConfig;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/**
 * Full-page ad view; only the creative classes listed in getCreativeClasses are accepted.
 */
public class RichMediaAdView extends AdShower {

  public RichMediaAdView(Context context) {
    super(context);
  }

  @Override protected RequestSpec getRequest() {
    // getAppId and getAppKey throw AdsInitializeException until the credentials are set, so this
    // fails before initialize.
    return new BaseRequest(getContext(), AdsManager.getAppId(), AdsManager.getAppKey()) {
      @Override protected void addParams(HashMap<String, String> params) {

        params.put("banner_type", "rich_media");
        // Every request asks for a full-page placement; unlike the in-app view, no size is sent.
        params.put("placement_type", "fullpage");

      }

      @Override @NonNull public URL getUrl() throws MalformedURLException {
        // Test mode selects a different endpoint path.
        if (AdsManager.isTestMode()) {
          return new URL(System.getProperty("ads.api.base", "https://api.airpush.com")
                  + "/mraid/adcall.php");
        } else {
          return new URL(System.getProperty("ads.api.base", "https://api.airpush.com")
                  + "/mraid/mraidadcall.php");
        }
      }
    };
  }

  @Override protected Class[] getCreativeClasses() {
      return new Class[] {AdConfig.class, VastAdConfig.class};
  }

  @Override protected View createView(Context context, CreativeResult creative)
      throws NetworkException {
    if (creative.getCreativeType() == 2) {
      VastAdConfig vastAdConfig = (VastAdConfig) creative;
      vastAdConfig.getPlayer().load();
      throw new NullPointerException();
    }

    else if (creative.getCreativeType() == 8) {
        // The view class created here is what createPresenter casts to for type 8, so the two must
        // change together.
        return new InterstitialVideoView(context, (AdConfig) creative);
    } else {
      // Any other type fails here, before a presenter is built.
      throw new NetworkException("Received not supported creative");
    }
  }

    @Override protected AdPresenter createPresenter(AttachAwareLayout container,
                                                    View view,
                                                    CreativeResult creative,
                                                    AdLoader.AdLoaderListener listener)
                                                            throws SdkException {
        if (creative.getCreativeType() == 8) {
            return new VideoInterstitialPresenter(container, (InterstitialVideoView) view, (AdConfig) creative, listener);

        } else if (creative.getCreativeType() == 2) {
            return new VastBannerPresenter(container, (VastAdLayout) view, (VastAdConfig) creative, listener);
        }else {
            throw new NetworkException("Can't find suitable controller for creative Id: "
                    + creative.getCreativeType());
        }
    }
}
