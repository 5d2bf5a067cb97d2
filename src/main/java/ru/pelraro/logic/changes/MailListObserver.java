/*
 * Caches each part of a mail-list loader's output on its own and forwards a part to a listener
 * only when that part changed. Six CachedValueNotifier fields hold the server counter, the items,
 * the has-more flag, the refresh result, the loading flag and the triple flags. wrap returns a
 * listener whose callbacks update the matching notifier. notify replays every stored part, and
 * clear empties all six. onRetry bypasses caching altogether.
 */
package ru.pelraro.logic.changes;

import ru.pelraro.logic.copy.CopyStrategy;
import ru.pelraro.logic.content.RefreshResult;
import ru.pelraro.logic.content.TripleFlags;
import ru.pelraro.logic.observer.LoaderObserver;
import ru.pelraro.util.log.Log;

public class MailListObserver<R> implements Observer<LoaderObserver.LoaderListener<R>> {

    /**
     * How items are compared and copied depends on the type R, so the constructor takes its
     * strategy. The other five notifiers are built with the default strategy.
     */
    private final CachedValueNotifier<R, LoaderObserver.LoaderListener<R>> mailItems;
    /**
     * Field initializers like this one run before the constructor body, and that body assigns only
     * mailItems.
     */
    private final CachedValueNotifier<Long, LoaderObserver.LoaderListener<R>> counterOnServer =
            new CachedValueNotifier<>("counter on server", new ValueListener<Long, LoaderObserver.LoaderListener<R>>() {
                @Override
                public void onValueChanged(LoaderObserver.LoaderListener<R> listener, Long value) {
                    listener.onSuccess(value);
                }
            });
    private final CachedValueNotifier<Boolean, LoaderObserver.LoaderListener<R>> keepAppending =
            new CachedValueNotifier<>("keep on appending", new ValueListener<Boolean, LoaderObserver.LoaderListener<R>>() {
                @Override
                public void onValueChanged(LoaderObserver.LoaderListener<R> listener, Boolean value) {
                    listener.onHasMore(value);
                }
            });
    private final CachedValueNotifier<RefreshResult, LoaderObserver.LoaderListener<R>> refreshResult =
            new CachedValueNotifier<>("refresh result", new ValueListener<RefreshResult, LoaderObserver.LoaderListener<R>>() {
                @Override
                public void onValueChanged(LoaderObserver.LoaderListener<R> listener, RefreshResult value) {
                    listener.onResult(value);
                }
            });
    private final CachedValueNotifier<Boolean, LoaderObserver.LoaderListener<R>> refreshingState =
            new CachedValueNotifier<>("refreshing state", new ValueListener<Boolean, LoaderObserver.LoaderListener<R>>() {
                @Override
                public void onValueChanged(LoaderObserver.LoaderListener<R> listener, Boolean value) {
                    listener.onLoading(value);
                }
            });

    private final CachedValueNotifier<TripleFlags, LoaderObserver.LoaderListener<R>> mailListState =
            new CachedValueNotifier<>("mail list state", new ValueListener<TripleFlags, LoaderObserver.LoaderListener<R>>() {
                @Override
                public void onValueChanged(LoaderObserver.LoaderListener<R> listener, TripleFlags value) {
                    listener.onExtras(value);
                }
            });

    public MailListObserver(CopyStrategy<R> itemsStrategy) {
        this.mailItems = new CachedValueNotifier<>("mail items",
                itemsStrategy,
                new ValueListener<R, LoaderObserver.LoaderListener<R>>() {
                    @Override
                    public void onValueChanged(LoaderObserver.LoaderListener<R> listener, R value) {
                        listener.onData(value);
                    }
                });
    }

    /**
     * Replays in a fixed order: counter, items, has-more, refresh result, loading, extras. Any
     * part never set since construction or the last clear is skipped, so a listener may receive
     * only some of these callbacks.
     */
    public void notifyListener(Log log, LoaderObserver.LoaderListener<R> target) {
        counterOnServer.notifyCached(log, target);
        mailItems.notifyCached(log, target);
        keepAppending.notifyCached(log, target);
        refreshResult.notifyCached(log, target);
        refreshingState.notifyCached(log, target);
        mailListState.notifyCached(log, target);
    }

    @Override
    public void notify(Log log, LoaderObserver.LoaderListener<R> listener) {
        notifyListener(log, listener);
    }

    public LoaderObserver.LoaderListener<R> wrapListener(final Log log, final LoaderObserver.LoaderListener<R> listener) {
        return new LoaderObserver.LoaderListener<R>() {
            @Override
            public void onSuccess(long counter) {
                // The primitive counter is boxed to Long here, and a count equal to the cached one
                // is dropped.
                counterOnServer.update(log, listener, counter);
            }

            @Override
            public void onData(R value) {
                mailItems.update(log, listener, value);
            }

            @Override
            public void onExtras(TripleFlags flags) {
                mailListState.update(log, listener, flags);
            }

            @Override
            public void onHasMore(boolean hasMore) {
                // The flag is boxed to Boolean; a value equal to the cached one by the default
                // strategy is not forwarded.
                keepAppending.update(log, listener, hasMore);
            }

            @Override
            public void onResult(RefreshResult refreshResult) {
                // The qualified this is needed because the parameter named refreshResult hides the
                // field of the same name.
                MailListObserver.this.refreshResult.update(log, listener, refreshResult);
            }

            @Override
            public void onLoading(boolean isLoading) {
                refreshingState.update(log, listener, isLoading);
            }

            @Override
            public void onRetry() {
                // Retry has no notifier. It is never dropped as a repeat, and notify never replays
                // it.
                listener.onRetry();
            }
        };
    }

    @Override
    public LoaderObserver.LoaderListener<R> wrap(Log log, LoaderObserver.LoaderListener<R> listener) {
        return wrapListener(log, listener);
    }

    @Override
    public void clear(Log log) {
        // Resets every notifier. After clear, a replay delivers nothing, and the next value of
        // each kind is forwarded even if it equals the one before.
        counterOnServer.reset(log);
        mailItems.reset(log);
        keepAppending.reset(log);
        refreshResult.reset(log);
        refreshingState.reset(log);
        mailListState.reset(log);
    }
}
