/*
 * Thread-mode version of the mail list adapter. It gives the base adapter a factory that builds
 * thread rows with a message-count badge, and a filter that picks the thread matching a header.
 * The listeners handed to the factory are fields of the base adapter.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;

import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.fragments.adapter.factory.CounterThreadViewFactory;
import ru.pelraro.ui.fragments.adapter.factory.ViewFactory;
import ru.pelraro.ui.fragments.adapter.holder.mailitem.MailItemViewHolder;

/**
 * The mail list in thread mode: one row per thread.
 */
public class ThreadListAdapter extends MailThreadAdapter<MailThreadRepresentation, MailItemViewHolder> {

    public ThreadListAdapter(Context context, OnMailItemSelectedListener listener) {
        super(context, listener);
    }

    /**
     * Thread rows with the badge of the thread's letter count.
     */
    @Override
    protected ViewFactory createHolderFactory(AccessCallBackHolder callBackHolder) {
        // The adapter itself is passed as the SelectionController. The two item click listeners
        // are given in the order that the factory keeps for all its renderers.
        return new CounterThreadViewFactory(getContext(), this, avatarClickListener, rowLongClickListener, clickListener, longClickListener);
    }

    /**
     * The header row is the thread whose newest letter is the header's letter.
     */
    @Override
    protected BaseMailMessagesAdapter.MailItemFilter<MailThreadRepresentation> createHeaderFilter(final HeaderInfo info) {
        return new BaseMailMessagesAdapter.MailItemFilter<MailThreadRepresentation>() {
            @Override
            public boolean accepts(MailThreadRepresentation thread) {
                // A thread with no last message id never matches. Because equals is called on the
                // thread's id, a null header id simply gives false.
                return thread.getLastMessageId() != null && thread.getLastMessageId().equals(info.getMailMessageId());
            }
        };
    }
}
