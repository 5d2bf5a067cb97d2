package ru.pelraro.access;

import java.io.Serializable;

import ru.pelraro.logic.content.BaseAccessEvent;
import ru.pelraro.logic.content.Converter;
import ru.pelraro.ui.fragments.mailbox.MailboxController;

/**
 * The access events of one owner: runs them through the current accessor and keeps them while they
 * wait, across detach and saved state.
 */
public interface AccessorComponent extends MailboxController {

    /**
     * Returns the event kept for this key class and params, attached again to the owner, or builds
     * one with the converter; either way the event is run.
     */
    <O, P extends Serializable, E extends BaseAccessEvent> E getOrCreateEvent(Object owner, Class<?> key, P params,
                                                                             Converter<O, P, E> converter);
}
