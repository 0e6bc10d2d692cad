/*
 * Base class for a named SharedPreferences store in which subclasses supply only the file name,
 * and getPrefs opens that private file through the static app context. init only records the
 * factory, and each put method starts an editor and commits with apply.
 */
package tortatia;

import android.content.Context;
import android.content.SharedPreferences;

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy;

import core.ObjectFactory;

public abstract class PrefsStore implements ObjectFactoryInitializationStrategy {
    public ObjectFactory objectFactory;

    public final SharedPreferences getPrefs() {
        // Uses the static ObjectFactory.appContext, not the objectFactory field, so this works
        // before init.
        return ObjectFactory.appContext.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
    }

    public abstract String getPrefsName();

    @Override
    public final void init(ObjectFactory objectFactory, ObjectFactory.InitializationBundle initializationBundle) {
        this.objectFactory = objectFactory;
    }

    @Override
    public boolean isCachingAllowed() {
        return true;
    }

    public final void saveBatchSize(int batchSize) {
        // apply() updates the in-memory values at once and writes to disk in the background, so no
        // write error reaches the caller.
        getPrefs().edit().putInt("event_batching_batch_size_int", batchSize).apply();
    }

    public final void putLongPref(String key, long value) {
        getPrefs().edit().putLong(key, value).apply();
    }

    public final void putStringPref(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    /**
     * Takes value before key, the reverse of the other put methods.
     */
    public final void putBooleanPref(boolean value, String key) {
        getPrefs().edit().putBoolean(key, value).apply();
    }
}
