/*
 * Publishes the mailbox folder list to one subscribed listener. Each load runs as an Accessor on
 * the inherited executor and fetches either all folders including virtual ones or only regular
 * folders, as fixed at construction. A load runs on subscribe, on every change to the listed
 * account, folder or message content types, and on every mailbox context change received as a bind
 * callback. Subscribe and unsubscribe register and release both sources together.
 */
package ru.pelraro.logic.observer;

import java.util.List;

import ru.pelraro.data.dao.ContentObserver;
import ru.pelraro.data.dao.ObservableContent;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessExecutor;
import ru.pelraro.logic.content.Accessor;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.MailboxContext;

public class FoldersObserver extends ObserverBase implements ContentObserver, MailContentApi.BindCallback, Observer<FoldersObserver.FoldersListener> {
    private final ObservableContent content;
    private final MailContentApi mailbox;
    /**
     * Fixed for the observer's lifetime; true adds virtual folders to every published list.
     */
    private final boolean allFolders;
    private MailContentApi.CallbackHandler<FoldersListener> listener;

    public FoldersObserver(MailContentApi mailbox, ObservableContent content, AccessExecutor contentStorage, boolean allFolders) {
        super(contentStorage);
        this.content = content;
        this.mailbox = mailbox;
        this.allFolders = allFolders;
    }

    @Override
    public void subscribe(MailContentApi.CallbackHandler<FoldersListener> listener) {
        // Assigned before the first post, because the posted load reads this field when it runs.
        this.listener = listener;
        // Publishing precedes registration, so the listener always gets an initial list even if
        // nothing changes later.
        publish();
        registerObservers();
    }

    private void registerObservers() {
        content.observe(this);
        // Needed so that onContextChanged is called; without it, switching context would not
        // refresh the list.
        mailbox.addBindCallback(this);
    }

    @Override
    public void unsubscribe() {
        content.release(this);
        // Mirrors registerObservers so that neither content changes nor context switches reach
        // this observer afterwards.
        mailbox.removeBindCallback(this);
    }

    @Override
    public String[] getContentTypes() {
        return new String[]{"vnd.android.cursor.item/vnd.com.my.mailbox.content.accounts",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.accounts",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.folder",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.folder",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_message"};
    }

    @Override
    public void onContentChanged() {
        publish();
    }

    @Override
    public void onContextChanged(MailboxContext mailboxContext) {
        // Reloads the whole list; the new context is not inspected, since the mailbox calls read
        // the current state themselves.
        publish();
    }

    private void publish() {
        post(new Accessor() {
            @Override
            public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
                // The list is read on the executor and captured as final, so the handler delivers
                // exactly the list read by this run.
                final List<MailBoxFolder> folders = allFolders ? mailbox.getFoldersWithVirtual(callBackHolder) : mailbox.getFolders(callBackHolder);
                listener.handle(new MailContentApi.ValueConsumer<FoldersListener>() {
                    @Override
                    public void call(FoldersListener listener) {
                        listener.onFolders(folders);
                    }
                });
            }
        });
    }

    public interface FoldersListener {
        void onFolders(List<MailBoxFolder> folders);
    }
}
