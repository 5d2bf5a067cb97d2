/*
 * Declares the attach and detach calls that let a callback follow its owner's lifecycle and report
 * whether it currently has one.
 */
package ru.pelraro.logic.content;

/**
 * A callback bound to an owner (a fragment, activity or the application) that may go away and
 * come back: it is detached when the owner stops and attached again to its new instance.
 *
 * @param <T> the owner type
 */
public interface Detachable<T> {

    void onAttach(T owner);

    void onDetach();

    /**
     * True while no owner is attached.
     */
    boolean isEmpty();
}
