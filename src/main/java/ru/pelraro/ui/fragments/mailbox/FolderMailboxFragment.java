/*
 * Shows the mail list of one folder. newInstance stores the folder id in the fragment arguments,
 * and createEvent reads it back to build the list-loading event through the EventFactory found by
 * Locator. handleItems then hands each loaded list as it is to the shared mail messages adapter.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.os.Bundle;

import java.util.List;

import ru.pelraro.logic.content.VisitableEntity;
import ru.pelraro.logic.event.EventFactory;
import ru.pelraro.logic.event.MailItemsEvent;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.utils.Locator;

public class FolderMailboxFragment extends AbstractMailItemsFragment<VisitableEntity<?>, Long, List<VisitableEntity<?>>> {

    /**
     * The "folder_id" key written here must match the key read in detachEvent, which is the only
     * place the id is read back.
     */
    public static FolderMailboxFragment newInstance(long folderId) {
        FolderMailboxFragment fragment = new FolderMailboxFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("folder_id", folderId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public BaseMailMessagesAdapter getAdapter() {
        return getAdapterHolder().getMailMessagesAdapter();
    }

    @Override
    protected void handleItems(List<VisitableEntity<?>> items) {
        getAdapter().setMailMessages(items);
    }

    @Override
    protected MailItemsEvent<VisitableEntity<?>, Long, List<VisitableEntity<?>>> createEvent() {
        return Locator.from(getContext()).locate(EventFactory.class).
                createCommonMailListEvent(this, detachEvent(), false);
    }

    /**
     * Returns the folder id stored by newInstance, unboxed from the arguments with getLong.
     */
    private Long detachEvent() {
        return getArguments().getLong("folder_id");
    }
}
