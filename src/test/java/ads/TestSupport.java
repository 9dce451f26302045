package ads;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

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

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
