package bundle;

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy;

import org.json.JSONException;
import org.json.JSONObject;

import core.ObjectFactory;

/**
 * A key/value bundle backed by a JSON object, built fresh by its factory each time. get gives the
 * raw value (JSONObject, JSONArray, String, Number, Boolean) or null when the key is missing.
 */
public class BaseBundle implements ObjectFactoryInitializationStrategy {
    public ObjectFactory objectFactory;
    protected JSONObject data = new JSONObject();

    @Override
    public void init(ObjectFactory objectFactory, ObjectFactory.InitializationBundle initializationBundle) {
        this.objectFactory = objectFactory;
    }

    @Override
    public boolean isCachingAllowed() {
        return false;
    }

    public Object get(String key) {
        return data.isNull(key) ? null : data.opt(key);
    }

    public void put(String key, Object value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public JSONObject toJsonObject() {
        return data;
    }

    public String toJsonString() {
        return data.toString();
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
