/*
 * One search's message list. newInstance stores the search in the arguments under "extra_search",
 * and createEvent reads it back to build the search event through the EventFactory that the
 * Locator finds.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.os.Bundle;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.content.ItemBatch;
import ru.pelraro.logic.event.EventFactory;
import ru.pelraro.logic.event.MailItemsEvent;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.utils.Locator;

/**
 * The messages found by one search, behind the reading pager.
 */
public class MailboxSearchFragment extends MailItemsFragment<MailMessage, MailboxSearch> {

    public static MailboxSearchFragment newInstance(MailboxSearch search) {
        MailboxSearchFragment fragment = new MailboxSearchFragment();
        Bundle bundle = new Bundle();
        // The search is stored as a Serializable, so createEvent must read it with getSerializable
        // under the same key and cast it back to MailboxSearch.
        bundle.putSerializable("extra_search", search);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public BaseMailMessagesAdapter getAdapter() {
        // Uses the adapter holder's messages adapter, as the folder list does.
        return getAdapterHolder().getMailMessagesAdapter();
    }

    @Override
    protected MailItemsEvent<MailMessage, MailboxSearch, ItemBatch<MailMessage>> createEvent() {
        MailboxSearch search = (MailboxSearch) getArguments().getSerializable("extra_search");
        return Locator.from(getContext()).locate(EventFactory.class)
                .createSearchMessagesEvent(this, search, false);
    }
}
