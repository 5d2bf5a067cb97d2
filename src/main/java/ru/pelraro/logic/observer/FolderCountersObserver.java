/*
 * Computes folder counters and pushes them to one subscribed listener. Each computation runs as an
 * Accessor posted through the inherited executor: it reads unread mail outside the current folder
 * plus the current folder's total and unread counts, then delivers them through the listener's
 * callback handler. A computation runs once on subscribe, and again on every content change for
 * the listed content types and on every mailbox context change. The listener field must be set
 * before any computation runs, which is why subscribe assigns it first.
 */
package ru.pelraro.logic.observer;

import java.util.Objects;

import ru.pelraro.data.dao.ContentObserver;
import ru.pelraro.data.dao.ObservableContent;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessExecutor;
import ru.pelraro.logic.content.Accessor;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.MailboxContext;

public class FolderCountersObserver extends ObserverBase implements ContentObserver, MailContentApi.BindCallback, Observer<FolderCountersObserver.CountersListener> {

    private final ObservableContent content;
    private final MailContentApi mailbox;
    /**
     * Set by subscribe and read by every posted computation, so nothing may be published before
     * subscribe.
     */
    private MailContentApi.CallbackHandler<CountersListener> listener;

    public FolderCountersObserver(MailContentApi mailbox, ObservableContent content, AccessExecutor contentStorage) {
        super(contentStorage);
        this.content = content;
        this.mailbox = mailbox;
    }

    @Override
    public void subscribe(MailContentApi.CallbackHandler<CountersListener> listener) {
        this.listener = listener;
        // The first counters are posted before observation starts, so the listener gets initial
        // values without waiting for a change.
        publish();
        content.observe(this);
    }

    @Override
    public void unsubscribe() {
        // Only the content registration is released; callbacks already posted to the executor can
        // still run and reach the listener.
        content.release(this);
    }

    @Override
    public String[] getContentTypes() {
        // Account, folder, message and thread-representation changes all trigger a recount, since
        // each can alter total or unread numbers.
        return new String[]{"vnd.android.cursor.dir/vnd.com.my.mailbox.content.accounts",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.folder",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_message",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_message",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_thread_representation",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_thread_representation"};
    }

    @Override
    public void onContentChanged() {
        publish();
    }

    @Override
    public void onContextChanged(MailboxContext mailboxContext) {
        // A context switch, for example to another profile, changes which folder is current, so
        // the counters are recomputed from scratch.
        publish();
    }

    /**
     * Defers the work to the access executor because the counting calls need an
     * AccessCallBackHolder and may throw AccessibilityException.
     */
    private void publish() {
        post(new Accessor() {
            @Override
            public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
                refreshCounters(callBackHolder);
            }
        });
    }

    private void refreshCounters(AccessCallBackHolder callBackHolder) throws AccessibilityException {
        long currentProfileId = mailbox.getCurrentProfileId();
        // For a virtual id the other-folders count is not queried and is reported as 0.
        int unreadInOtherFolders = !MailBoxFolder.isVirtual(currentProfileId) ?
                mailbox.countUnreadInOtherFolders(callBackHolder, currentProfileId) : 0;
        MailBoxFolder currentFolder = mailbox.getFolder(callBackHolder, currentProfileId);
        // A missing folder yields zero counts instead of failing. Example: a folder with 120
        // messages, 5 unread, and 7 unread elsewhere gives FolderCounters(7, 120, 5).
        int counterInCurrentFolder = (currentFolder != null ? currentFolder.getMessagesCount() : 0);
        int unreadInCurrentFolder = (currentFolder != null ? currentFolder.getUnreadMessagesCount() : 0);

        // Arguments follow the constructor order (other unread, current total, current unread),
        // which differs from the field declaration order.
        final FolderCounters counters = new FolderCounters(unreadInOtherFolders, counterInCurrentFolder, unreadInCurrentFolder);
        listener.handle(new MailContentApi.ValueConsumer<CountersListener>() {
            @Override
            public void call(CountersListener listener) {
                listener.onCounters(counters);
            }
        });
    }

    public interface CountersListener {
        void onCounters(FolderCounters counters);
    }

    /**
     * Immutable snapshot of the three counts, with value equality over all of them.
     */
    public static class FolderCounters {
        private final int unreadInOtherFolders;
        private final int unreadInCurrentFolder;
        private final int counterInCurrentFolder;

        /**
         * Parameter order is unread elsewhere, total in current folder, unread in current folder;
         * swapping the last two compiles silently since all are ints.
         */
        public FolderCounters(int unreadInOtherFolders, int counterInCurrentFolder, int unreadInCurrentFolder) {
            this.unreadInOtherFolders = unreadInOtherFolders;
            this.counterInCurrentFolder = counterInCurrentFolder;
            this.unreadInCurrentFolder = unreadInCurrentFolder;
        }

        public int getUnreadInOtherFolders() {
            return unreadInOtherFolders;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof FolderCounters)) return false;
            FolderCounters that = (FolderCounters) o;
            return unreadInOtherFolders == that.unreadInOtherFolders && counterInCurrentFolder == that.counterInCurrentFolder && unreadInCurrentFolder == that.unreadInCurrentFolder;
        }

        @Override
        public int hashCode() {
            return Objects.hash(unreadInOtherFolders, counterInCurrentFolder, unreadInCurrentFolder);
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Counters{");
            sb.append("mUnreadInOtherFolders=").append(unreadInOtherFolders);
            sb.append(", mCounterInCurrentFolder=").append(counterInCurrentFolder);
            sb.append(", mUnreadInCurrentFolder=").append(unreadInCurrentFolder);
            sb.append('}');
            return sb.toString();
        }
    }
}
