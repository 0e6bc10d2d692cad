/*
 * Implements an ObjectFactory initialization strategy that always refuses caching and leaves init
 * empty, so applying it changes nothing in the factory.
 */
package pelravik;

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy;

import core.ObjectFactory;

public final class CacheStrategy implements ObjectFactoryInitializationStrategy {
  public String name;
  public boolean enabled;
  public int priority;

  @Override
  public final boolean isCachingAllowed() {
    return false;
  }

  @Override
  public final void init(final ObjectFactory objectFactory, final ObjectFactory.InitializationBundle settings) {
  }

}
