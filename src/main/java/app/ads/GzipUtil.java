/*
 * Decompresses a gzip byte array fully into memory, reading 1024 bytes at a time. On an
 * IOException, such as input that is not gzip, it prints the stack trace and returns an empty
 * array instead of throwing, so an empty result means either an empty payload or a failure.
 */
package app.ads;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class GzipUtil {
    public static byte[] gunzip(byte[] content) {
        ByteArrayInputStream bis = null;
        ByteArrayOutputStream ous = null;
        GZIPInputStream gs = null;

        try {
            bis = new ByteArrayInputStream(content);
            ous = new ByteArrayOutputStream();
            gs = new GZIPInputStream(bis);
            byte[] data = new byte[1024];
            int len = 0;
            // read returns -1 only at the end of the stream; each pass copies just the len bytes
            // actually read.
            while ((len = gs.read(data)) != -1) {
                ous.write(data, 0, len);
            }
            return ous.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not decoding succeeded; any error while closing is printed and
            // swallowed.
            try {
                gs.close();
                ous.close();
                bis.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return new byte[] {};
    }
}
