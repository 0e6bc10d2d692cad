/*
 * Base factory strategy that keeps the factory it was given and the shared application context,
 * and allows instances to be cached. It also offers static helpers that read the device's API
 * level and manufacturer from the platform build info.
 */
package app.sdk;

import android.content.Context;
import android.os.Build;

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy;

import core.ObjectFactory;

public class BaseObjectFactory implements ObjectFactoryInitializationStrategy {
    public ObjectFactory objectFactory;
    public Context context;

    @Override
    public final void init(ObjectFactory objectFactory, ObjectFactory.InitializationBundle initConfig) {
        this.objectFactory = objectFactory;
        // The context comes from the static field on ObjectFactory, not from the bundle, which
        // init ignores.
        this.context = ObjectFactory.appContext;

    }

    @Override
    public final boolean isCachingAllowed() {
        return true;
    }

    public static String getSdkVersion() {
        // Gives the API level as a decimal string, for example 33 becomes "33".
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }
}
