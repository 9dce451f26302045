/*
 * Manages a cache directory under the app's files directory, creating it lazily on first use and
 * emptying it on request. The path ends in "api/", is computed once per process, and is then kept
 * in a static field.
 */
package app.ads;

import android.content.Context;

import ad.util.CipherUtil;

import java.io.File;

public class ApiCache {

    private static String cacheDir;

    static public void clearCache(Context context) {
        ensureCacheDir(context);
        File topDir = new File(cacheDir);

        if (topDir.isDirectory()) {
            String[] children = topDir.list();
            // Only direct children are removed; File.delete fails on a non-empty subdirectory,
            // which then remains.
            for (int i = 0; i < children.length; i++) {
                new File(topDir, children[i]).delete();
            }
        }
    }

    private static void ensureCacheDir(Context context) {
        if (cacheDir == null) {
            // Directory name is derived from this class's name
            cacheDir = context.getFilesDir() + "/" + CipherUtil.md5(ApiCache.class.getCanonicalName(), "gvkec5jpxmeJRwK") + "api/";
            // mkdirs also creates missing parents; if creation fails, isDirectory in clearCache is
            // false and nothing is deleted.
            new File(cacheDir).mkdirs();
        }
    }
}
