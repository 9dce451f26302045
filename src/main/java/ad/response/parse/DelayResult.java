/*
 * Empty result that makes RequestRunner skip rendering and call onDelay.
 */
package ad.response.parse;

public class DelayResult implements AdResult {}
