package app.events;

import core.ObjectFactory;

/**
 * Gives a name, headers and a label. The label can also be asked for with a specific factory.
 */
public interface ValueProvider {
    String getName();
    Object getHeaders();

    String getLabel();
    String getLabelFor(ObjectFactory factory);
}
