/*
 * Gives an access event two things beyond the AccessProvider it inherits: the presenter it reports
 * to, and the AccessorComponent that registers and runs this owner's events.
 */
package ru.pelraro.access;

import ru.pelraro.logic.content.AccessProvider;

/**
 * Owner of access events that is not a fragment itself, such as a presenter: an event reaches its
 * presenter through it, keeps itself registered in its event registry while it waits for updates,
 * and reports access denials to its authenticator.
 *
 * @param <T> the presenter the events report to
 */
public interface AccessOwner<T> extends AccessProvider {

    T getPresenter();

    AccessorComponent getEventRegistry();
}
