/*
 * Turns a response body into an ad result, or null for no fill.
 */
package ad.response.parse;

public interface ResultParser {
    AdResult parse(byte[] body);
}
