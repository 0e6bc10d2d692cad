package factoryinit;

import pelravik.ApiClientFactory;
import pelravik.NetworkClient;

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy;

import core.ObjectFactory;

/**
 * Both fields are null until init runs.
 */
public final class FactoryInitStrategy implements ObjectFactoryInitializationStrategy {

    public NetworkClient config;
    public ObjectFactory hostContext;

    @Override
    public void init(ObjectFactory factory, ObjectFactory.InitializationBundle initReceiverCallback) {
        // Creates the network client through the client factory
        config = ApiClientFactory.create(factory);
        hostContext = factory;
    }

    @Override
    public boolean isCachingAllowed() {
        // Always true, so this initialized instance may be reused.
        return true;
    }
}
