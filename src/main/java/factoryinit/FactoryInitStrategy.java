/*
 * Initialization hook for an ObjectFactory: init builds a NetworkClient from the given factory and
 * keeps both in public fields, which stay null until init runs.
 */
package factoryinit;

import pelravik.ApiClientFactory;
import pelravik.NetworkClient;

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy;

import core.ObjectFactory;

public final class FactoryInitStrategy implements ObjectFactoryInitializationStrategy {

    public NetworkClient networkClient;
    public ObjectFactory objectFactory;

    @Override
    public void init(ObjectFactory factory, ObjectFactory.InitializationBundle initializationBundle) {
        // Creates the network client through the client factory
        networkClient = ApiClientFactory.create(factory);
        // Assigned only after create returns, so if create throws, neither field is set.
        objectFactory = factory;
    }

    @Override
    public boolean isCachingAllowed() {
        return true;
    }
}
