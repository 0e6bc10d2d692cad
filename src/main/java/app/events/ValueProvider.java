package app.events;

import core.ObjectFactory;

/**
 * Gives an event upload request: its path, headers and body, and its base URL for a factory.
 */
public interface ValueProvider {
    String getPath();
    Object getHeaders();

    String getBody();
    String getBaseUrl(ObjectFactory factory);
}
