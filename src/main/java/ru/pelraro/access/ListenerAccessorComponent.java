/*
 * Implements getOrCreateEvent on top of DetachableAccessor. The base's watcher finds or builds the
 * event through a Factory that wraps the caller's converter, and the base's accessor then runs it.
 */
package ru.pelraro.access;

import java.io.Serializable;

import ru.pelraro.logic.content.AccessProvider;
import ru.pelraro.logic.content.BaseAccessEvent;
import ru.pelraro.logic.content.Converter;
import ru.pelraro.logic.content.Detachable;
import ru.pelraro.ui.fragments.mailbox.DetachableAccessor;
import ru.pelraro.utils.Factory;

/**
 * The accessor component of a fragment, dialog or presenter: a DetachableAccessor whose owners are
 * access providers, keyed in saved state by the class it serves.
 */
public class ListenerAccessorComponent extends DetachableAccessor<AccessProvider> implements AccessorComponent {

    public ListenerAccessorComponent(Class<?> locatorObjectClass) {
        super(locatorObjectClass);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <O, P extends Serializable, E extends BaseAccessEvent> E getOrCreateEvent(Object owner, Class<?> key, P params,
                                                                                    final Converter<O, P, E> converter) {
        // This cast is unchecked. Because generics are erased, nothing is tested here; a wrong
        // owner type only fails later, where the converter uses it as O.
        final O typedOwner = (O) owner;
        // The owner must also be an AccessProvider, or this cast throws ClassCastException before
        // any event is found or built.
        Detachable<AccessProvider> detachable = getWatcher().obtainReusable((AccessProvider) owner, key, params,
                new Factory<P, Detachable<AccessProvider>>() {
                    @Override
                    public Detachable<AccessProvider> create(P input) {
                        return converter.apply(typedOwner, input);
                    }
                });
        E event = (E) detachable;
        // The event is run whether it was just built or found again. It is passed as both
        // arguments of execute.
        getAccessor().execute(event, event);
        return event;
    }
}
