/*
 * Ids are handed out by registerTransition and redeemed by get, which is generic so the receiver
 * names the event's type.
 */
package ru.pelraro.util;

import ru.pelraro.logic.content.Detachable;

/**
 * Hands a detached event over from one screen to the next: the event is stored under an id that
 * travels in the intent, and the receiving screen takes it back by that id.
 */
public interface TransitionProvider {

    Integer registerTransition(Detachable<?> event);

    <T> Detachable<T> get(int id);
}
