/*
 * A mail items list for one thread. newInstance stores the thread id under "thread_id", and
 * createEvent reads it back to build the event that lists the thread's messages, through the
 * EventFactory found by Locator. Its rows are shown by the messages adapter from the adapter
 * holder.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.os.Bundle;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.ItemBatch;
import ru.pelraro.logic.event.EventFactory;
import ru.pelraro.logic.event.MailItemsEvent;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.utils.Locator;

/**
 * The messages of one thread, behind the reading pager.
 */
public class ThreadMailMessagesFragment extends MailItemsFragment<MailMessage, String> {

    public static ThreadMailMessagesFragment newInstance(String threadId) {
        ThreadMailMessagesFragment fragment = new ThreadMailMessagesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("thread_id", threadId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public BaseMailMessagesAdapter getAdapter() {
        return getAdapterHolder().getMailMessagesAdapter();
    }

    @Override
    protected MailItemsEvent<MailMessage, String, ItemBatch<MailMessage>> createEvent() {
        // Needs the arguments set by newInstance; a fragment built any other way has no arguments.
        return Locator.from(getContext()).locate(EventFactory.class)
                .createMessageListInThreadEvent(this, getArguments().getString("thread_id"));
    }
}
