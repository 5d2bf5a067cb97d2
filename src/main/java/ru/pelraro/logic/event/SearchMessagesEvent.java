/*
 * Runs a mailbox search as a mail-items event whose container is a MailboxSearch, copying results
 * with MailMessageStrategy. createUseCase forwards the search, the meta-thread flag and the
 * local-result flag to the search API. onAccess additionally asks the receiver to reload.
 * SearchParams adds the local-result flag to the shared item parameters and includes it in
 * equality and hashing.
 */
package ru.pelraro.logic.event;

import android.support.annotation.NonNull;

import java.util.Objects;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.ItemBatch;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.copy.MailMessageStrategy;
import ru.pelraro.logic.observer.LoaderObserver;
import ru.pelraro.ui.fragments.mailbox.Reloadable;
import ru.pelraro.ui.fragments.mailbox.TypedMailboxFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SearchMessagesEvent")
public class SearchMessagesEvent extends ConcreteMailItemsEvent<MailMessage, MailboxSearch> {
    private static final long serialVersionUID = 9079883165758072512L;

    public SearchMessagesEvent(TypedMailboxFragment fragment, SearchParams params) {
        super(fragment, params, new MailMessageStrategy());
    }

    @Override
    protected LoaderObserver<MailboxSearch, ItemBatch<MailMessage>> createUseCase(AccessCallBackHolder accessCallBackHolder, MailContentApi api) {
        // The cast relies on getParams() returning the SearchParams given to the constructor,
        // which accepts no other parameter type.
        return api.searchMessages(accessCallBackHolder, getParams().getContainerId(), getParams().isMetaThreadAllowed(),
                ((SearchParams) getParams()).isWithLocalResult());
    }

    @Override
    protected void onAccess(@NonNull TypedMailboxFragment fragment) {
        // The base handling runs first. Afterwards the receiver, which must implement Reloadable
        // for the cast to succeed, is reloaded unless it is null.
        super.onAccess(fragment);
        Reloadable receiver = (Reloadable) getReceiver();
        if (receiver != null) {
            receiver.reload();
        }
    }

    public static class SearchParams extends MailItemsEvent.Params<MailboxSearch> {

        private static final long serialVersionUID = -520245430133840381L;

        private final boolean mWithLocalResult;

        public SearchParams(MailboxSearch search, boolean withMetaThread, boolean withLocalResult) {
            super(search, withMetaThread);
            mWithLocalResult = withLocalResult;
        }

        public boolean isWithLocalResult() {
            return mWithLocalResult;
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (!(object instanceof SearchParams)) {
                return false;
            }
            // The inherited comparison must pass before the local-result flag is compared.
            if (!super.equals(object)) {
                return false;
            }
            SearchParams that = (SearchParams) object;
            return mWithLocalResult == that.mWithLocalResult;
        }

        @Override
        public int hashCode() {
            // Combines the inherited hash with the flag, keeping hashCode consistent with equals;
            // two searches differing only in the flag are unequal.
            return Objects.hash(super.hashCode(), mWithLocalResult);
        }
    }
}
