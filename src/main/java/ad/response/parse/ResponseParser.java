/*
 * Parser for one format: decode bytes into PD, then check acceptance and convert to a creative or
 * a delay; null means no result.
 */
package ad.response.parse;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface ResponseParser<PD> {

    @Nullable
    PD decode(@NonNull byte[] body);

    @Nullable
    CreativeResult toCreative(@NonNull PD parsedData);

    @Nullable
    DelayResult toDelayResult(@NonNull Object parsedData);

    boolean canHandle(@NonNull Object parsedObject);
}
