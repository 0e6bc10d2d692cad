package com.valdano.intent.sdk.core;

import core.ObjectFactory;

/**
 * Objects that ObjectFactory builds: init runs right after construction, and isCachingAllowed
 * decides whether the factory keeps and reuses the instance.
 */
public interface ObjectFactoryInitializationStrategy {
    void init(ObjectFactory objectFactory, ObjectFactory.InitializationBundle initializationBundle);

    boolean isCachingAllowed();
}
