/*
 * Publishes one mail thread and its item count to a single listener. Each reload runs as an
 * Accessor on the inherited executor: it asks the thread loader from the repository factory to
 * fetch the thread for the stored id and login, forwarding any loaded representation, then counts
 * the thread items for the login and sends the count. A reload runs on subscribe and on every
 * change to the listed thread, folder or meta-thread content types.
 */
package ru.pelraro.logic.observer;

import ru.pelraro.data.dao.ContentObserver;
import ru.pelraro.data.dao.ObservableContent;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessExecutor;
import ru.pelraro.logic.content.Accessor;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.loader.ThreadLoader;

public class ThreadObserver extends ObserverBase implements ContentObserver, Observer<ThreadObserver.ThreadListener> {
    private final ObservableContent content;
    private final MailContentApi mailbox;
    /**
     * Boxed Long, passed to fetchThread unchanged.
     */
    private final Long threadId;
    /**
     * Used for both the thread fetch and the item count.
     */
    private final String login;
    private MailContentApi.CallbackHandler<ThreadListener> listener;

    public ThreadObserver(MailContentApi mailbox, ObservableContent content, AccessExecutor contentStorage, Long threadId, String login) {
        super(contentStorage);
        this.mailbox = mailbox;
        this.content = content;
        this.threadId = threadId;
        this.login = login;
    }

    @Override
    public void subscribe(MailContentApi.CallbackHandler<ThreadListener> listener) {
        // Set before the first reload, since the posted work sends results through this field.
        this.listener = listener;
        // The initial load is posted before observation begins, unlike LoaderObserver, which
        // observes first.
        reload();
        content.observe(this);
    }

    @Override
    public void unsubscribe() {
        // Releases only the content registration; reloads already posted still run and notify the
        // listener.
        content.release(this);
    }

    @Override
    public String[] getContentTypes() {
        return new String[]{"vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_thread_representation",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_thread_representation",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.folder",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.meta_threads"};
    }

    @Override
    public void onContentChanged() {
        // Any listed change re-runs both the fetch and the count, not just the part affected.
        reload();
    }

    private void reload() {
        post(new Accessor() {
            @Override
            public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
                loadThread(callBackHolder);
            }
        });
    }

    private void loadThread(AccessCallBackHolder callBackHolder) throws AccessibilityException {
        // The loader is looked up on every reload instead of being cached, so each run uses
        // whatever the factory returns at that moment.
        final ThreadLoader threadLoader = mailbox.getRepositoryFactory().searchAccessor();
        threadLoader.fetchThread(callBackHolder, threadId, login, new ThreadLoader.ThreadListener() {
            @Override
            public void onThreadLoaded(final MailThreadRepresentation representation) {
                listener.handle(new MailContentApi.ValueConsumer<ThreadListener>() {
                    @Override
                    public void call(ThreadListener listener) {
                        listener.onThread(representation);
                    }
                });
            }
        });
        // Counted after fetchThread returns; onCount is sent on every reload regardless of whether
        // onThread has arrived.
        final int count = threadLoader.countThreadItems(callBackHolder, login);
        listener.handle(new MailContentApi.ValueConsumer<ThreadListener>() {
            @Override
            public void call(ThreadListener listener) {
                listener.onCount(count);
            }
        });
    }

    public interface ThreadListener {
        void onThread(MailThreadRepresentation thread);

        void onCount(int count);
    }
}
