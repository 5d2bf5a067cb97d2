/*
 * Mail list adapter for search results, with FolderViewHolder rows and an access callback holder
 * passed up to the base class. Header items are filtered by message id, as in the regular list.
 * The view factory is a MailMessageViewFactory that gets the context, this adapter, the callback
 * holder and the inherited avatar, row long-click, click and long-click listeners.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.folders.MessageIdFilter;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.fragments.adapter.factory.MailMessageViewFactory;
import ru.pelraro.ui.fragments.adapter.factory.ViewFactory;
import ru.pelraro.ui.fragments.adapter.holder.mailitem.FolderViewHolder;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SearchMailMessagesAdapter")
public class SearchMailMessagesAdapter extends AbstractMailItemsAdapter<MailMessage, FolderViewHolder> {

    private static final Log LOG = Log.getLog(SearchMailMessagesAdapter.class);

    public SearchMailMessagesAdapter(Context context, OnMailItemSelectedListener listener, AccessCallBackHolder callBackHolder) {
        super(context, listener, callBackHolder);
    }

    @Override
    protected BaseMailMessagesAdapter.MailItemFilter<MailMessage> createHeaderFilter(HeaderInfo info) {
        return new MessageIdFilter(info.getMailMessageId());
    }

    @Override
    protected ViewFactory createHolderFactory(AccessCallBackHolder holder) {
        // The listener fields are read at the moment the factory is built and passed into it.
        return new MailMessageViewFactory(getContext(), this, holder, avatarClickListener, rowLongClickListener, clickListener, longClickListener);
    }

}
