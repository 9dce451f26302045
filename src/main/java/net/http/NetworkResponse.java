/*
 * Holds an HTTP status code and the body bytes. UrlConnectionStack fills the body after
 * decompressing and preprocessing it.
 */
package net.http;

public class NetworkResponse {

    private final int statusCode;
    private final byte[] data;

    public NetworkResponse(int statusCode, byte[] data) {
        this.statusCode = statusCode;
        this.data = data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public byte[] getData() {
        return data;
    }
}
