/*
 * Combines the callback, detach, accessor and access-denied contracts into one serializable event
 * type.
 */
package ru.pelraro.logic.content;

public interface AccessEvent<T> extends AccessCallBack, Detachable<T>, Accessor, AccessDeniedListener, java.io.Serializable {

}
