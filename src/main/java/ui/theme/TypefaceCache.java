package ui.theme;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.SimpleArrayMap;

public class TypefaceCache {

    private static final SimpleArrayMap<String, Typeface> typefaces = new SimpleArrayMap<>();

    public static Typeface getTypeface(Context context, String typeface) {
        synchronized (typefaces) {
            // Lookup and insert share one lock, so each typeface is created at most once. Failed
            // loads are not cached: every later call retries and again returns null.
            if (!typefaces.containsKey(typeface)) {
                try {
                    Typeface t = Typeface.createFromAsset(context.getAssets(),
                            String.format("fonts/%s", typeface));
                    typefaces.put(typeface, t);
                    return t;
                } catch (RuntimeException e) {
                    // The font asset could not be loaded
                    return null;
                }
            }

            return typefaces.get(typeface);
        }
    }
}
