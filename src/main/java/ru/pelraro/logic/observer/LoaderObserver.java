/*
 * Keeps a subscribed listener supplied with paged data from a PagedLoader and with the current
 * loading and refresh state. Local data is read on subscribe and on every content change and sent
 * together with the stored refresh result and loading flag; server work goes either through
 * refresh, which is scheduled by a RetryScheduler and retried while IMAP activation is not ready,
 * or through loadPage for an explicit range. Server results are mapped from HeaderEventError to
 * RefreshResult and published, and page loads re-read local data on success. Subclasses adjust
 * paging through loadPage, setOffset and the onLoadFinished hook, and all storage access goes
 * through the inherited executor.
 */
package ru.pelraro.logic.observer;

import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.dao.ContentObserver;
import ru.pelraro.data.dao.ObservableContent;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessExecutor;
import ru.pelraro.logic.content.Accessor;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.HeaderEventError;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.RefreshResult;
import ru.pelraro.logic.content.RetryTask;
import ru.pelraro.logic.content.TripleFlags;
import ru.pelraro.logic.repository.PagedLoader;
import ru.pelraro.logic.repository.LoadResultCallback;

public class LoaderObserver<ID, R> extends ObserverBase implements ContentObserver, Observer<LoaderObserver.LoaderListener<R>> {
    private final ObservableContent content;
    private final int pageSize;
    private final RetryTask.RetryScheduler scheduler;
    private final ID id;
    private final boolean fromCache;
    private MailContentApi.CallbackHandler<LoaderListener<R>> listener;
    /**
     * Passed to loadAsync on every local read; it starts at pageSize and is otherwise set to
     * pageSize plus a starting position.
     */
    private int offset;
    /**
     * Last published refresh outcome, replayed with each data delivery so a listener never sees
     * data without the current status.
     */
    private RefreshResult refreshResult = RefreshResult.SUCCESS;
    /**
     * Set only by publishLoading and replayed with each data delivery, like refreshResult.
     */
    private boolean loading;
    private PagedLoader<ID, R> loader;

    public LoaderObserver(AccessExecutor contentStorage,
                          ObservableContent content,
                          int pageSize,
                          ID id,
                          boolean fromCache,
                          PagedLoader<ID, R> loader) {
        super(contentStorage);
        this.loader = loader;
        this.content = content;
        this.pageSize = pageSize;
        this.offset = pageSize;
        this.id = id;
        this.fromCache = fromCache;
        // Owned by this observer, so unsubscribe can cancel every refresh still pending or waiting
        // to retry.
        this.scheduler = new RetryTask.RetryScheduler();
    }

    @Override
    public String[] getContentTypes() {
        return loader.getContentTypes();
    }

    @Override
    public void subscribe(MailContentApi.CallbackHandler<LoaderListener<R>> listener) {
        // The listener must be set before observing and loading, because both paths call it from
        // posted work.
        this.listener = listener;
        content.observe(this);
        loadData();
    }

    @Override
    public void unsubscribe() {
        // Cancelling first stops pending retries from posting new refreshes once observation ends.
        scheduler.cancelAll();
        content.release(this);
    }

    /**
     * A user-driven refresh: the loading flag is shown first and cleared by the refresh callback
     * on either outcome.
     */
    public void reload() {
        publishLoading(true);
        requestLoad(RequestInitiator.MANUAL);
    }

    /**
     * Refreshes with the STANDARD initiator and does not touch the loading flag.
     */
    public void loadMore() {
        requestLoad(RequestInitiator.STANDARD);
    }

    /**
     * Example with pageSize 20: loadFromOffset(40) sets offset to 60 for later local reads and
     * requests 20 items starting at 40.
     */
    public void loadFromOffset(int offset) {
        this.offset = pageSize + offset;
        loadPage(offset, pageSize);
    }

    /**
     * Same arithmetic as loadFromOffset without starting a load; setOffset(0) resets it to
     * pageSize.
     */
    protected void setOffset(int offset) {
        this.offset = offset + pageSize;
    }

    @Override
    public void onContentChanged() {
        loadData();
    }

    /**
     * Each refresh goes through the scheduler so an error callback can re-run it with
     * task.retry().
     */
    private void requestLoad(final RequestInitiator initiator) {
        scheduler.schedule(new RetryTask.RetryCallback() {
            @Override
            public void execute(final RetryTask task) {
                post(new Accessor() {
                    @Override
                    public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
                        // The callback is called directly rather than through the listener's
                        // handler, because it only updates this observer, which then publishes.
                        loader.refresh(callBackHolder, id, initiator, pageSize, wrap(createInternalCallback(task)));
                    }
                });
            }
        });
    }

    /**
     * Protected so a subclass can widen the range; loadFromOffset calls this method, so an
     * override also changes loadFromOffset.
     */
    protected void loadPage(final int offset, final int count) {
        post(new Accessor() {
            @Override
            public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
                loader.loadPage(callBackHolder, id, RequestInitiator.MANUAL, offset, count, wrap(createCallback()));
            }
        });
    }

    /**
     * Callback for explicit page loads: success re-reads local data, runs the hook and reports
     * SUCCESS.
     */
    private MailContentApi.HeaderEventCallback createCallback() {
        return new MailContentApi.HeaderEventCallback() {
            @Override
            public void onSuccess(long size) {
                loadData();
                onLoadFinished();
                publishResult(RefreshResult.SUCCESS);
            }

            @Override
            public void onError(HeaderEventError error, boolean network) {
                // NOT_MODIFIED still re-reads local data and finishes the load, then handleError
                // reports it as SUCCESS; other errors skip both steps.
                if (error == HeaderEventError.NOT_MODIFIED) {
                    loadData();
                    onLoadFinished();
                }
                handleError(error, network);
            }
        };
    }

    /**
     * Callback for scheduled refreshes; both outcomes finish the load and clear the loading flag
     * before the result is published.
     */
    private MailContentApi.HeaderEventCallback createInternalCallback(final RetryTask task) {
        return new MailContentApi.HeaderEventCallback() {
            @Override
            public void onSuccess(long size) {
                onLoadFinished();
                publishLoading(false);
                publishResult(RefreshResult.SUCCESS);
            }

            @Override
            public void onError(HeaderEventError error, boolean network) {
                onLoadFinished();
                publishLoading(false);
                handleError(error, network);
                // Only this error re-runs the refresh; the others end the task after reporting.
                if (error == HeaderEventError.IMAP_ACTIVATION_NOT_READY) {
                    task.retry();
                }
            }
        };
    }

    /**
     * Empty hook run when a load finishes, on the branches described in the two callbacks above.
     */
    protected void onLoadFinished() {
    }

    /**
     * Maps an error to a published result; the first matching branch wins, so NOT_MODIFIED,
     * CANCELED and NO_EXECUTED count as SUCCESS even without network.
     */
    private void handleError(HeaderEventError error, boolean network) {
        if (error == HeaderEventError.IMAP_ACTIVATION_NOT_READY) {
            publishResult(RefreshResult.IMAP_ACTIVATION_IN_PROGRESS);
        } else if (error == HeaderEventError.NOT_MODIFIED
                || error == HeaderEventError.CANCELED
                || error == HeaderEventError.NO_EXECUTED) {
            publishResult(RefreshResult.SUCCESS);
        } else if (network) {
            if (error.isCommandError()) {
                publishResult(RefreshResult.ERROR_CAN_RETRY);
            } else if (error != HeaderEventError.FOLDER_ACCESS_DENIED) {
                publishResult(RefreshResult.ERROR_UNEXPECTED);
            }
        } else {
            publishResult(RefreshResult.ERROR_NO_NETWORK);
        }

        // Independently of the published result, onRetry is sent for any non-network failure and
        // for NULL, ERROR or ERROR_RETRY_LIMIT_EXCEEDED.
        boolean needIgnoreError = isNeedIgnoreError(error, network);
        if (needIgnoreError) {
            listener.handle(new MailContentApi.ValueConsumer<LoaderListener<R>>() {
                @Override
                public void call(LoaderListener<R> listener) {
                    listener.onRetry();
                }
            });
        }
    }

    private void publishResult(final RefreshResult result) {
        // Stored before sending, so a data delivery that runs later repeats this result.
        refreshResult = result;
        listener.handle(new MailContentApi.ValueConsumer<LoaderListener<R>>() {
            @Override
            public void call(LoaderListener<R> listener) {
                listener.onResult(result);
            }
        });
    }

    private void publishLoading(final boolean loading) {
        // Stored before sending, so later data deliveries repeat the same flag.
        this.loading = loading;
        listener.handle(new MailContentApi.ValueConsumer<LoaderListener<R>>() {
            @Override
            public void call(LoaderListener<R> listener) {
                listener.onLoading(loading);
            }
        });
    }

    private boolean isNeedIgnoreError(HeaderEventError error, boolean network) {
        return !network || error == HeaderEventError.NULL || error == HeaderEventError.ERROR
                || error == HeaderEventError.ERROR_RETRY_LIMIT_EXCEEDED;
    }

    /**
     * Reads local data asynchronously through the loader, with fromCache and the current offset
     * captured when the Accessor runs.
     */
    private void loadData() {
        post(new Accessor() {
            @Override
            public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
                loader.loadAsync(callBackHolder, id, fromCache, offset, new LoadResultCallback<R>() {
                    @Override
                    public void onResult(final long token, final R data, final boolean hasMore, final TripleFlags extras) {
                        listener.handle(new MailContentApi.ValueConsumer<LoaderListener<R>>() {
                            @Override
                            public void call(LoaderListener<R> listener) {
                                // The listener always receives, in this order, the token, the
                                // data, the extras, whether more data exists, then the stored
                                // result and loading flag.
                                listener.onSuccess(token);
                                listener.onData(data);
                                listener.onExtras(extras);
                                listener.onHasMore(hasMore);
                                listener.onResult(refreshResult);
                                listener.onLoading(loading);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Adapts a plain callback to CallbackHandler by calling it directly with the value.
     */
    private <L> MailContentApi.CallbackHandler<L> wrap(final L value) {
        // No thread switch or queuing happens: the value is invoked on whichever thread calls
        // handle.
        return new MailContentApi.CallbackHandler<L>() {
            @Override
            public void handle(MailContentApi.ValueConsumer<L> listener) {
                listener.call(value);
            }
        };
    }

    /**
     * Receives data and state from this observer; onSuccess carries the token reported by
     * loadAsync.
     */
    public interface LoaderListener<R> {
        void onRetry();

        void onSuccess(long size);

        void onData(R data);

        void onResult(RefreshResult result);

        void onExtras(TripleFlags extras);

        void onHasMore(boolean hasMore);

        void onLoading(boolean loading);
    }
}
