/*
 * Mail list adapter for regular message lists, built on AbstractMailItemsAdapter with
 * MailItemViewHolder rows. Its one override supplies the header filter, a MessageIdFilter built
 * from the mail message id in the header info.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.folders.MessageIdFilter;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.fragments.adapter.holder.mailitem.MailItemViewHolder;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "RegularMailMessagesAdapter")
public class RegularMailMessagesAdapter extends AbstractMailItemsAdapter<MailMessage, MailItemViewHolder> {

    private static final Log LOG = Log.getLog(RegularMailMessagesAdapter.class);

    public RegularMailMessagesAdapter(Context context, OnMailItemSelectedListener listener) {
        super(context, listener);
    }

    @Override
    protected BaseMailMessagesAdapter.MailItemFilter<MailMessage> createHeaderFilter(HeaderInfo info) {
        return new MessageIdFilter(info.getMailMessageId());
    }
}
