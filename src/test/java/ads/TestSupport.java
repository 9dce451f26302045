package ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import ad.loading.AdLoader;
import ad.loading.RequestRunner;
import ad.response.parse.CreativeResult;
import ad.response.parse.DelayResult;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;


import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import static org.robolectric.Shadows.shadowOf;

/**
 * Puts the SDK's singletons back to a fresh start between tests, and waits for its worker
 * threads.
 */
public final class TestSupport {

    public static void resetSdk() throws Exception {
        ((AtomicBoolean) field(AdsManager.class, "initialized").get(null)).set(false);
        field(AdsManager.class, "appId").set(null, null);
        field(AdsManager.class, "appKey").set(null, null);
        AdsManager.setTestMode(false);
        field(data.db.DbHelper.class, "instance").set(null, null);
        field(app.statistics.queue.StatisticsManager.class, "instance").set(null, null);
        field(ad.util.ScreenState.class, "instance").set(null, null);
        deviceLikeAPhone(RuntimeEnvironment.getApplication());
    }

    /**
     * What a real device has and Robolectric leaves out: an ANDROID_ID and a named Wi-Fi network.
     */
    private static void deviceLikeAPhone(Context context) throws Exception {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID,
                "9774d56d682e549c");
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        field(NetworkInfo.class, "mTypeName").set(wifi, "WIFI");
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Loads an ad and waits for its answer: the creative, the error or the delay.
     */
    public static Object load(AdLoader adLoader) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        adLoader.load(new RequestRunner.RequestCallback() {
            @Override public void onCreative(CreativeResult creative) {
                result.set(creative);
            }

            @Override public void onError(Exception error) {
                result.set(error);
            }

            @Override public void onDelay(DelayResult delayResult) {
                result.set(delayResult);
            }
        });
        await(() -> result.get() != null);
        return result.get();
    }

    /**
     * A finger lifted from the view, which is what an ad page counts as the user's touch.
     */
    public static void touch(View view) {
        shadowOf(view).getOnTouchListener().onTouch(view,
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * The first view of the type in the tree, depth first.
     */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
