package ad.response.parse;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.Charset;

/**
 * Reads the answer as a JSON object and maps the one whose creativeType is this parser's type
 * onto its creative class; the JSON keys are the creative's field names. An object with a delay
 * and no creativeType asks the SDK to wait.
 */
public abstract class JsonCreativeParser implements ResponseParser<JsonObject> {

    // Bitmaps are rendered, never parsed.
    private static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getDeclaredClass() == Bitmap.class;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    private final Class<? extends CreativeResult> creativeClass;
    private final int creativeType;

    protected JsonCreativeParser(Class<? extends CreativeResult> creativeClass, int creativeType) {
        this.creativeClass = creativeClass;
        this.creativeType = creativeType;
    }

    @Nullable
    @Override
    public JsonObject decode(@NonNull byte[] body) {
        try {
            JsonElement element = JsonParser.parseString(new String(body, Charset.forName("UTF-8")));
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public boolean canHandle(@NonNull Object parsedObject) {
        if (!(parsedObject instanceof JsonObject)) return false;
        JsonElement type = ((JsonObject) parsedObject).get("creativeType");
        return type != null && type.isJsonPrimitive() && type.getAsInt() == creativeType;
    }

    @Nullable
    @Override
    public CreativeResult toCreative(@NonNull JsonObject parsedData) {
        return GSON.fromJson(parsedData, creativeClass);
    }

    @Nullable
    @Override
    public DelayResult toDelayResult(@NonNull Object parsedData) {
        if (parsedData instanceof JsonObject && ((JsonObject) parsedData).has("delay")
                && !((JsonObject) parsedData).has("creativeType")) {
            return new DelayResult();
        }
        return null;
    }
}
