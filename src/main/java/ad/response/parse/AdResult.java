/*
 * Common marker type for parse results, implemented by creatives and delays.
 */
package ad.response.parse;

public interface AdResult {}
