package unnamed;

import org.json.JSONObject;

/**
 * Conversion of Java values to their JSON form.
 */
public final class JsonValues {

    private JsonValues() {
    }

    /** The JSON form of value: null becomes JSONObject.NULL; maps, lists and arrays convert. */
    public static Object wrap(Object value) {
        return JSONObject.wrap(value);
    }
}
