/*
 * Publishes header information for one mail message to a single listener. It starts from a given
 * HeaderInfo: when that info can stand in for the message, it is published directly; otherwise the
 * message is looked up locally and, if absent, a page of the message's thread is requested from
 * the server. Every lookup runs as an Accessor on the inherited executor and passes the stored
 * message to a callback that builds a fresh HeaderInfo from it. Changes to the message content
 * type trigger another local lookup, which publishes only when the message exists.
 */
package ru.pelraro.logic.observer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.arbiter.FailOnErrorObserver;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.dao.ContentObserver;
import ru.pelraro.data.dao.ObservableContent;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessExecutor;
import ru.pelraro.logic.content.Accessor;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.NoOpHandler2;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.header.HeaderInfoFactory;
import ru.pelraro.mailbox.cmd.CommandResultFuture;

public class HeaderObserver extends ObserverBase implements ContentObserver, Observer<HeaderObserver.HeaderListener> {
    private final ObservableContent content;
    private final MailContentApi mailbox;
    private MailContentApi.CallbackHandler<HeaderListener> listener;
    /**
     * Supplies the account, message id and thread id for every lookup, and is published as-is when
     * comparable.
     */
    private HeaderInfo headerInfo;
    /**
     * Read once on subscribe and then cleared, so the initial header is published directly from
     * headerInfo at most once.
     */
    private boolean isComparable;

    public HeaderObserver(MailContentApi mailbox, ObservableContent content, AccessExecutor contentStorage, HeaderInfo headerInfo) {
        super(contentStorage);
        this.content = content;
        this.mailbox = mailbox;
        this.headerInfo = headerInfo;
        isComparable = this.headerInfo.isComparableWithMailMessage();
    }

    @Override
    public void subscribe(MailContentApi.CallbackHandler<HeaderListener> listener) {
        this.listener = listener;
        // This lookup is posted whether or not headerInfo is comparable; its listener publishes
        // only when the message is found locally.
        sendLoad(createListener());
        content.observe(this);
        // Comparable info is published immediately; clearing the flag makes a later subscribe take
        // the fallback path instead.
        if(isComparable) {
            isComparable = false;
            publish(headerInfo);
        } else {
            // A second lookup whose callback falls back to a server load when the message is
            // missing locally.
            sendLoad(createFallbackListener());
        }
    }

    @Override
    public void unsubscribe() {
        content.release(this);
    }

    @Override
    public String[] getContentTypes() {
        return new String[] {"vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_message"};
    }

    @Override
    public void onContentChanged() {
        sendLoad(createListener());
    }

    /**
     * Posting keeps the storage read off the caller's thread; the callback runs on the executor
     * once the read returns.
     */
    private void sendLoad(final CommandResultFuture.CommandCallback<MailMessage> callback) {
        post(new Accessor() {
            @Override
            public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
                fetchMessage(callback);
            }
        });
    }

    /**
     * Builds the callback used when no directly publishable header exists: a found message is
     * published, a null message starts a server load.
     */
    private CommandResultFuture.CommandCallback<MailMessage> createFallbackListener() {
        return new FailOnErrorObserver() {
            @Override
            public void onDone(@Nullable Object o) {
                // The base class hands over an untyped Object, which is cast back to the
                // MailMessage returned by fetchMessage.
                MailMessage record = ((MailMessage)o);
                handleMessage(record);
            }

            public void handleMessage(@Nullable  MailMessage message) {
                if(message == null) {
                    loadFromServer();
                } else {
                    publishHeader(message);
                }
            }
        };
    }

    /**
     * Builds the callback used on subscribe and on every content change; a null message is
     * ignored, so no empty header is ever published.
     */
    private CommandResultFuture.CommandCallback<MailMessage> createListener() {
        return new FailOnErrorObserver() {
            @Override
            public void onDone(@Nullable Object o) {
                MailMessage record = ((MailMessage)o);
                handleMessage(record);
            }

            public void handleMessage(@Nullable  MailMessage message) {
                if(message != null) {
                    publishHeader(message);
                }
            }
        };
    }

    /**
     * Rebuilding from the stored message means later content changes produce an updated header
     * rather than the original one.
     */
    private void publishHeader(@NonNull MailMessage message) {
        HeaderInfo info = HeaderInfoFactory.create(message);
        publish(info);
    }

    private void publish(@NonNull final HeaderInfo info) {
        listener.handle(new MailContentApi.ValueConsumer<HeaderListener>() {
            @Override
            public void call(HeaderListener listener) {
                listener.onHeader(info);
            }
        });
    }

    private void fetchMessage(CommandResultFuture.CommandCallback<MailMessage> callback) throws AccessibilityException {
        // Calls the callback synchronously with whatever getMessage returns, including null, which
        // the two callbacks handle differently.
        callback.onDone(mailbox.getMessage(headerInfo.getAccountName(), headerInfo.getMailMessageId()));
    }

    /**
     * Server work is posted as its own Accessor because it needs a fresh AccessCallBackHolder.
     */
    private void loadFromServer() {
        post(new Accessor() {
            @Override
            public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
                loadFromServer(callBackHolder );
            }
        });
    }

    private void loadFromServer(AccessCallBackHolder callBackHolder) throws AccessibilityException {
        // Requests the message's thread from offset 0 with count 60; the result goes to
        // NoOpHandler2, so publishing relies on onContentChanged running the local lookup again.
        mailbox.getRepositoryFactory().searchRepository().loadPage(callBackHolder, headerInfo.getThreadId(), RequestInitiator.MANUAL, 0, 60, new NoOpHandler2());
    }

    public interface HeaderListener {
        void onHeader(HeaderInfo info);
    }
}
