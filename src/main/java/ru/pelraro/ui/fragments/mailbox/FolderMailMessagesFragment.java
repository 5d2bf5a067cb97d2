/*
 * A folder's message list. newInstance stores the folder id in the arguments, and createEvent
 * reads it back to build the list event through the EventFactory that the Locator finds.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.os.Bundle;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.event.EventFactory;
import ru.pelraro.logic.event.MailItemsEvent;
import ru.pelraro.logic.content.ItemBatch;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.utils.Locator;

/**
 * The messages of one folder, behind the reading pager.
 */
public class FolderMailMessagesFragment extends MailItemsFragment<MailMessage, Long> {

    public static FolderMailMessagesFragment newInstance(long folderId) {
        FolderMailMessagesFragment fragment = new FolderMailMessagesFragment();
        Bundle bundle = new Bundle();
        // The key must match the one createEvent reads; arguments outlive the recreation of the
        // fragment, so the folder is kept too.
        bundle.putLong("folder_id", folderId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public BaseMailMessagesAdapter getAdapter() {
        return getAdapterHolder().getMailMessagesAdapter();
    }

    @Override
    protected MailItemsEvent<MailMessage, Long, ItemBatch<MailMessage>> createEvent() {
        return Locator.from(getContext()).locate(EventFactory.class)
                .createMessageListEvent(this, getArguments().getLong("folder_id"), false);
    }
}
