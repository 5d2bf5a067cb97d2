/*
 * Declares the three outcomes an access-gated operation is told about: access granted, access
 * refused, and cancellation, the last reporting whether it was handled.
 */
package ru.pelraro.logic.content;

/**
 * An operation waiting on an access check: it is told when access was refused, and later either
 * run again once the cause is resolved or cancelled.
 */
public interface AccessCallBack {

    void onAccessed();

    void onAccessDenied();

    /**
     * @return whether the cancellation was handled
     */
    boolean onCancelled();
}
