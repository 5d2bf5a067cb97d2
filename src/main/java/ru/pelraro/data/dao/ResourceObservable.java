/*
 * Keeps a list of ResourceObservers and handles change, invalidation and clean-up notices for sets
 * of URIs. For each notice it picks the observers whose types include the type of any given URI
 * and calls them on the main thread. ContentObservers join through observe, which wraps each one
 * in a ResourceObserver that forwards onChanged and records the pair so release can find it. The
 * observer list and the wrapper map each have their own lock.
 */
package ru.pelraro.data.dao;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tells the registered resource observers of changes to content URIs: each observer hears once
 * per notice if it observes the type of one of the URIs. Also serves as ObservableContent.
 */
public class ResourceObservable implements ObservableContent {

    /**
     * Selects which callback the dispatch in notify makes.
     */
    private enum Event {
        CHANGED,
        INVALIDATED,
        CLEANED_UP
    }

    private final List<ResourceObserver> observers = new ArrayList<>();
    /**
     * The map is identity-keyed, so two content observers that are equal() still get separate
     * wrappers.
     */
    private final Map<ContentObserver, ResourceObserver> contentObservers = new IdentityHashMap<>();
    /**
     * The handler is bound to the main looper, so dispatches posted from any thread run there.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Throws IllegalStateException when the observer is registered already.
     */
    public void registerObserver(ResourceObserver observer) {
        if (observer == null) {
            throw new IllegalArgumentException("The observer is null.");
        }
        synchronized (observers) {
            // Registering the same observer a second time throws instead of letting it hear every
            // notice twice.
            if (observers.contains(observer)) {
                throw new IllegalStateException("Observer " + observer + " is already registered.");
            }
            observers.add(observer);
        }
    }

    /**
     * Throws IllegalStateException when the observer is not registered.
     */
    public void unregisterObserver(ResourceObserver observer) {
        synchronized (observers) {
            if (!observers.remove(observer)) {
                throw new IllegalStateException("Observer " + observer + " was not registered.");
            }
        }
    }

    /**
     * Drops every registered observer, as when the last account is gone.
     */
    public void unregisterAllObservers() {
        synchronized (observers) {
            observers.clear();
        }
        synchronized (contentObservers) {
            contentObservers.clear();
        }
    }

    public void notifyResourceChanged(Uri... uris) {
        notify(Event.CHANGED, uris);
    }

    public void notifyResourceInvalidated(Uri... uris) {
        notify(Event.INVALIDATED, uris);
    }

    public void notifyCleanedUp(Uri... uris) {
        notify(Event.CLEANED_UP, uris);
    }

    private void notify(final Event event, Uri... uris) {
        // Targets are gathered while holding the lock and called after it is released. A callback
        // can therefore register or unregister observers without touching the list being walked.
        final List<ResourceObserver> targets = new ArrayList<>();
        synchronized (observers) {
            for (ResourceObserver observer : observers) {
                for (Uri uri : uris) {
                    if (observer.isObserving(UriMapper.getType(uri))) {
                        targets.add(observer);
                        // One match is enough: an observer watching the folder type gets a single
                        // call even when two folder URIs are passed.
                        break;
                    }
                }
            }
        }
        if (targets.isEmpty()) {
            return;
        }
        Runnable dispatch = new Runnable() {
            @Override
            public void run() {
                for (ResourceObserver observer : targets) {
                    switch (event) {
                        case CHANGED:
                            observer.onChanged();
                            break;
                        case INVALIDATED:
                            observer.onInvalidated();
                            break;
                        // Only CLEANED_UP reaches this branch.
                        default:
                            observer.onCleanedUp();
                            break;
                    }
                }
            }
        };
        // On the main thread the callbacks run before notify returns. Other threads post the
        // dispatch and return at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch.run();
        } else {
            mainHandler.post(dispatch);
        }
    }

    @Override
    public void observe(final ContentObserver observer) {
        // The wrapper is built before the duplicate check and discarded if the observer is already
        // known. Only onChanged is overridden, so invalidation and clean-up reach the content
        // observer through the ResourceObserver defaults.
        ResourceObserver resourceObserver = new ResourceObserver(observer.getContentTypes()) {
            @Override
            public void onChanged() {
                observer.onContentChanged();
            }
        };
        synchronized (contentObservers) {
            // Observing twice does nothing, whereas registerObserver would throw.
            if (contentObservers.containsKey(observer)) {
                return;
            }
            contentObservers.put(observer, resourceObserver);
        }
        // The wrapper is registered after the map lock is released, because registerObserver takes
        // the observers lock.
        registerObserver(resourceObserver);
    }

    @Override
    public void release(ContentObserver observer) {
        ResourceObserver resourceObserver;
        synchronized (contentObservers) {
            // An observer that was never observed is ignored here, whereas unregisterObserver
            // would throw.
            resourceObserver = contentObservers.remove(observer);
        }
        if (resourceObserver != null) {
            unregisterObserver(resourceObserver);
        }
    }
}
