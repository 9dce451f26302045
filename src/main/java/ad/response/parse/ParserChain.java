/*
 * Tries each parser in order on the same body and returns the first non-null creative or delay, or
 * null when no parser yields one. The first parser that decodes the body fixes that object for all
 * later parsers. Each parser then gets a chance to turn the object into a creative or a delay.
 */
package ad.response.parse;

import android.support.annotation.NonNull;

public final class ParserChain implements ResultParser {

    @NonNull
    private ResponseParser[] parsers;

    public ParserChain(@NonNull ResponseParser[] parsers) {
        this.parsers = parsers;
    }

    @Override
    public final AdResult parse(byte[] body) {
        AdResult result = null;
        Object object = null;
        for (ResponseParser parser : parsers) {
            // Decoding happens only until one parser succeeds; later parsers receive that decoded
            // object, not the body.
            if (object == null) {
                object = parser.decode(body);
            }
            if (object != null) {
                boolean canHandle = parser.canHandle(object);
                if (canHandle) {
                    result = parser.toCreative(object);
                    if (result != null) {
                        break;
                    }
                }
                // Reached when the parser rejects the object or its toCreative gave null. Example:
                // parser 1 decodes, rejects and returns no delay; parser 2 accepts and returns a
                // creative, which is the result.
                DelayResult delayed = parser.toDelayResult(object);
                if (delayed != null) {
                    result = delayed;
                    break;
                }
            }
        }
        return result;
    }

}
