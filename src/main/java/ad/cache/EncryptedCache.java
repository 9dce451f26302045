/*
 * Layers XOR scrambling over another Cache: put XORs the bytes with a key derived from the
 * device's ANDROID_ID before storing, and get applies the same XOR to whatever the delegate
 * returns.
 */
package ad.cache;

import android.content.Context;
import android.database.SQLException;
import android.provider.Settings;
import android.support.annotation.NonNull;

import ad.loading.RequestSpec;
import ad.util.CipherUtil;

public class EncryptedCache extends CacheWrapper {

    /**
     * Static, so the id read by the most recently constructed instance is the key used by every
     * instance.
     */
    private static String androidId;

    public EncryptedCache(Context context, Cache delegate) {
        super(delegate);
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public byte[] get(@NonNull RequestSpec request) throws SQLException {
        byte[] data = super.get(request);

        if (data != null) {
            // XOR is its own inverse, so this same call reverses the transform applied in put; a
            // null from the delegate stays null.
            return CipherUtil.xorEncrypt(data, androidId);
        }

        return null;
    }

    @Override
    public boolean remove(@NonNull RequestSpec request) throws SQLException {
        return super.remove(request);
    }

    @Override
    public void put(@NonNull RequestSpec request, @NonNull byte[] data) throws SQLException {
        super.put(request, CipherUtil.xorEncrypt(data, androidId));
    }
}
