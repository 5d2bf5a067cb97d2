/*
 * Enumerates two connection kinds, COMPOSITE_CONNECTION and REAL_CONNECTION, with no behavior.
 */
package ru.pelraro.util.connection_class;

public enum ConnectionType {
    COMPOSITE_CONNECTION, REAL_CONNECTION
}
