package core;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import bundle.BaseBundle;
import logging.Logger;

/**
 * The SDK's object container: get builds a class with its no-arg constructor, runs its init and
 * keeps it when it allows caching. The application context and the key/value store are static,
 * so every factory (and one rebuilt from a parcel) sees the same values.
 */
public class ObjectFactory implements Parcelable {

    public static Context appContext;
    public static final String sessionId = UUID.randomUUID().toString();
    public static final ObjectCache objectCache = new ObjectCache();
    private static final Map<String, Object> store = new HashMap<>();
    /** Salt of the X-SDK-CHECKSUM header of event ingestion; the payment server knows it too. */
    private static final String SALT = "5b0c7e2a-41d9-4e63-9a8f-sdk-events";
    /** The user mapping id of the sandbox environments, which ask the wallet app for none. */
    public static final String SIM_USER_MAPPING_ID = "sim-user-mapping-id";

    public static final class ObjectCache {
        public final Map<Class<?>, Object> instances = new ConcurrentHashMap<>();
    }

    /** Values handed to an object's init. */
    public static final class InitializationBundle {
        private final Map<String, Object> values = new HashMap<>();

        public void put(String key, Object value) {
            values.put(key, value);
        }

        public Object getValue(String key, Object defaultValue) {
            Object value = values.get(key);
            return value == null ? defaultValue : value;
        }
    }

    /** Objects that the payment screen registers by name for this process. */
    public static final class FactoryMap extends HashMap<String, Object> implements ObjectFactoryInitializationStrategy {
        @Override
        public void init(ObjectFactory objectFactory, InitializationBundle initializationBundle) {
        }

        @Override
        public boolean isCachingAllowed() {
            return true;
        }
    }

    public ObjectFactory(Context context) {
        appContext = context.getApplicationContext();
    }

    public <T> T get(Class<T> cls) {
        return get(cls, null);
    }

    public <T> T get(Class<T> cls, InitializationBundle bundle) {
        Object cached = objectCache.instances.get(cls);
        if (cached != null) {
            return cls.cast(cached);
        }
        T instance;
        try {
            java.lang.reflect.Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            instance = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + cls.getName(), e);
        }
        if (instance instanceof ObjectFactoryInitializationStrategy) {
            ObjectFactoryInitializationStrategy strategy = (ObjectFactoryInitializationStrategy) instance;
            strategy.init(this, bundle);
            if (strategy.isCachingAllowed()) {
                objectCache.instances.put(cls, instance);
            }
        }
        return instance;
    }

    public static void put(String key, Object value) {
        synchronized (store) {
            store.put(key, value);
        }
    }

    /** The result JSON of a payment that ended with this status, e.g. {"statusCode":"USER_CANCEL"}. */
    public BaseBundle jsonFor(String statusCode) {
        BaseBundle result = get(BaseBundle.class);
        result.put("statusCode", statusCode);
        return result;
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String key) {
        synchronized (store) {
            return (T) store.get(key);
        }
    }

    public static String getSalt() {
        return SALT;
    }

    public static void logResponse(String methodName, String response) {
        Logger.debug("SdkToApp", "response of " + methodName + " : " + response);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The state is static, so nothing is written. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<ObjectFactory> CREATOR = new Creator<ObjectFactory>() {
        @Override
        public ObjectFactory createFromParcel(Parcel source) {
            ObjectFactory held = ServiceLocator.getFactory();
            return held != null ? held : new ObjectFactory(appContext);
        }

        @Override
        public ObjectFactory[] newArray(int size) {
            return new ObjectFactory[size];
        }
    };
}
