/*
 * Enum with a single kind, naming the null object factory.
 */
package app.sdk;

public enum NullFactoryKind {
    NULL_OBJECT_FACTORY
}
