/*
 * Requests smart reply suggestions for one message from the data manager and passes a non-empty
 * result to the owning fragment, which must also implement SmartReplyListener. The replies arrive
 * through a FolderNamesCallback, so the list of strings handed to onFolderNamesLoaded is the reply
 * list.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.support.annotation.NonNull;

import java.util.List;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailContentApi;

class LoadSmartReplyEvent<T extends MailboxBaseFragment & LoadSmartReplyEvent.SmartReplyListener>
        extends FragmentAccessEvent<T, MailContentApi.FolderNamesCallback> {

    private static final long serialVersionUID = 4174572970421544716L;
    private final String mMessageId;

    protected LoadSmartReplyEvent(T owner, String messageId) {
        super(owner);
        mMessageId = messageId;
    }

    @Override
    public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
        getDataManagerOrThrow().loadSmartReplies(mMessageId, this);
    }

    @NonNull
    @Override
    protected MailContentApi.FolderNamesCallback getCallHandler(@NonNull final T fragment) {
        return new MailContentApi.FolderNamesCallback() {
            @Override
            public void onFolderNamesLoaded(List<String> folders) {
                // An empty list is not forwarded, so the listener only ever receives at least one
                // reply.
                if (!folders.isEmpty()) {
                    fragment.onSmartRepliesLoaded(folders);
                }
            }
        };
    }

    /**
     * Implemented by the owning fragment; the bound on T makes this required at compile time.
     */
    public interface SmartReplyListener {
        void onSmartRepliesLoaded(List<String> replies);
    }
}
