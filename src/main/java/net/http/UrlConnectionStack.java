/*
 * Opens a connection for the request and sets its method, ten-second connect and read timeouts, no
 * caching and the request's headers. It writes a body only for POST, then reads the whole answer
 * into memory. Error statuses are read from the error stream, so a 4xx or 5xx answer comes back as
 * a response, not an exception. The connection is disconnected whether the call returns or throws.
 */
package net.http;

import ad.loading.RequestSpec;
import app.ads.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Runs a request over HttpURLConnection. The answer goes through the request's decompress and
 * preprocess.
 */
public class UrlConnectionStack implements Stack {

    @Override
    public NetworkResponse execute(RequestSpec request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) request.getUrl().openConnection();
        try {
            // The validated method, not the raw value, is set on the connection and decides the
            // POST branch below.
            String method = HttpMethod.validateMethod(request.getHttpMethod());
            connection.setRequestMethod(method);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setUseCaches(false);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (method.equals("POST")) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(request.getBody());
                out.close();
            }
            int status = connection.getResponseCode();
            // For status 400 and up the error stream is read, and it can be null. In that case the
            // body stays an empty array.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            byte[] raw = new byte[0];
            if (in != null) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int read;
                while ((read = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, read);
                }
                in.close();
                raw = buffer.toByteArray();
            }
            // Decompression runs first, on the raw bytes, so preprocess sees the decompressed
            // data.
            return new NetworkResponse(status, request.preprocess(request.decompress(raw)));
        } finally {
            connection.disconnect();
        }
    }
}
