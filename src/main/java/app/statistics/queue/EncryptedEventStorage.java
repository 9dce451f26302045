/*
 * Wraps another EventStorage so that event URLs are stored scrambled and come back readable. add
 * XORs the URL bytes with a key built from the device's ANDROID_ID plus a fixed suffix,
 * Base64-encodes the result and passes a rebuilt event to the delegate, while getNext reverses
 * both steps. Method, body, attempt count and id pass through unchanged, and the id-based calls
 * forward directly to the delegate.
 */
package app.statistics.queue;

import android.content.Context;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Base64;

import ad.util.CipherUtil;

public class EncryptedEventStorage implements EventStorage {

    EventStorage delegate;
    private String secretKey;

    public EncryptedEventStorage(@NonNull Context ctx,
                                 @NonNull EventStorage delegate) {
        this.delegate = delegate;
        // Stored URLs decode correctly only while this ANDROID_ID value stays the same, because
        // XOR with a different key does not restore the original bytes.
        secretKey = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID) + "VB76tr^%g";
    }

    @Override
    public void add(@NonNull StatisticsEvent event) {
        // getBytes and the new String in getNext both use the platform default charset, so the
        // round trip returns the same text.
        byte[] encryptedUrlBytes = CipherUtil.xorEncrypt(event.getUrl().getBytes(), secretKey);
        // Decoding with the same flag accepts the line breaks it inserts.
        String encryptedUrl = Base64.encodeToString(encryptedUrlBytes, Base64.DEFAULT);

        if (null == encryptedUrl) {
            return;
        }
        delegate.add(new StatisticsEvent(encryptedUrl, event.getMethod(), event.getBody(), event.getAttempts(), event.getId()));
    }

    @Override
    public void updateTimestamp(int id) {
        delegate.updateTimestamp(id);
    }

    @Override
    public boolean remove(int id) {
        return delegate.remove(id);
    }

    @Override
    public StatisticsEvent getNext() {
        StatisticsEvent event = delegate.getNext();

        if (null == event) {
            return null;
        }

        // XOR is its own inverse, so applying the same key to the decoded bytes undoes the XOR
        // done in add.
        byte[] decryptedUrlBytes = CipherUtil.xorEncrypt(Base64.decode(event.getUrl(), Base64.DEFAULT), secretKey);
        String decryptedUrl = new String(decryptedUrlBytes);

        return new StatisticsEvent(decryptedUrl, event.getMethod(), event.getBody(), event.getAttempts(), event.getId());
    }

    @Override
    public void incrementAttempts(int id) {
        delegate.incrementAttempts(id);
    }
}
