/*
 * Specialises the shared mail-items adapter for MailMessage rows. It supplies the view factory
 * that builds and binds the rows, and the filter used to match a header to its letter.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.folders.MessageIdFilter;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.fragments.adapter.factory.ThreadMessageViewFactory;
import ru.pelraro.ui.fragments.adapter.factory.ViewFactory;
import ru.pelraro.ui.fragments.adapter.holder.mailitem.MailItemViewHolder;

/**
 * The letters of one thread.
 */
public class MailMessageListAdapter extends AbstractMailItemsAdapter<MailMessage, MailItemViewHolder> {

    public MailMessageListAdapter(Context context, OnMailItemSelectedListener listener, AccessCallBackHolder callBackHolder) {
        super(context, listener, callBackHolder);
    }

    /**
     * Rows of single letters in a thread: sender from the From header and the letter's folder.
     */
    @Override
    protected ViewFactory createHolderFactory(AccessCallBackHolder callBackHolder) {
        // The factory receives this adapter and the superclass's avatar, row and click listeners,
        // so rows it builds report user input through those listeners.
        return new ThreadMessageViewFactory(getContext(), this, callBackHolder, avatarClickListener, rowLongClickListener, clickListener, longClickListener);
    }

    @Override
    protected BaseMailMessagesAdapter.MailItemFilter<MailMessage> createHeaderFilter(HeaderInfo info) {
        // Matches a letter by the message id carried in the header info.
        return new MessageIdFilter(info.getMailMessageId());
    }
}
