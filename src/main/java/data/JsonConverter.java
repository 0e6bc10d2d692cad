package data;

import org.json.JSONArray;
import org.json.JSONObject;

import bundle.BaseBundle;
import core.ObjectFactory;
import logging.Logger;

public final class JsonConverter {

    /** A new bundle of the given class holding the parsed JSON object text, or null when it does not parse. */
    public static <T extends BaseBundle> T fromJsonString(String text, ObjectFactory objectFactory, Class<T> cls) {
        try {
            JSONObject json = new JSONObject(text);
            T bundle = objectFactory != null ? objectFactory.get(cls) : cls.getDeclaredConstructor().newInstance();
            bundle.setData(json);
            return bundle;
        } catch (Exception e) {
            Logger.error("JsonConverter", "cannot read " + cls.getSimpleName() + " from " + text, e);
            return null;
        }
    }

    public static Object getOrNull(JSONObject jsonObject, String key) {
        return jsonObject == null || jsonObject.isNull(key) ? null : jsonObject.opt(key);
    }

    public static Object get(JSONArray jsonArray, int index) {
        return jsonArray.opt(index);
    }
}
