/*
 * Keeps a fixed "apv/" folder under the app's files directory, caches its path in a static field
 * on first call, and clearCache deletes its direct children.
 */
package app.ads;

import android.content.Context;

import java.io.File;

public class ApvCache {
    private static String cacheDir;

    public static void clearCache(Context context) {
        ensureCacheDir(context);
        File topDir = new File(cacheDir);
        if (topDir.isDirectory()) {
            // Only files and empty subdirectories go; File.delete fails on a non-empty directory.
            for (String child : topDir.list()) {
                new File(topDir, child).delete();
            }
        }
    }

    private static void ensureCacheDir(Context context) {
        if (cacheDir == null) {
            cacheDir = context.getFilesDir() + "/apv/";
            new File(cacheDir).mkdirs();
        }
    }
}
