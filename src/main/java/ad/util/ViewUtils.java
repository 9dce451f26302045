package ad.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;

public class ViewUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dpToPxExact(context, dp));
    }

    public static float dpToPxExact(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    /**
     * Decodes a Base64-encoded image; an empty or unreadable one gives null.
     */
    public static Bitmap decodeBitmap(String base64) {
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            if (bytes.length == 0) return null;
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
