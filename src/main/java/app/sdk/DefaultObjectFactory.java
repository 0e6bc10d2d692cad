/*
 * Concrete subclass that uses the base factory behaviour unchanged.
 */
package app.sdk;

public final class DefaultObjectFactory extends BaseObjectFactory {
}
