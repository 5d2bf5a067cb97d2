package ru.pelraro.ui.fragments.adapter;

import android.content.Context;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.folders.MessageIdFilter;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.fragments.adapter.holder.mailitem.MailItemViewHolder;

/**
 * The letters of one thread.
 */
public class MailMessageListAdapter extends AbstractMailItemsAdapter<MailMessage, MailItemViewHolder> {

    public MailMessageListAdapter(Context context, OnMailItemSelectedListener listener, AccessCallBackHolder callBackHolder) {
        super(context, listener, callBackHolder);
    }

    @Override
    protected BaseMailMessagesAdapter.MailItemFilter<MailMessage> createHeaderFilter(HeaderInfo info) {
        return new MessageIdFilter(info.getMailMessageId());
    }
}
