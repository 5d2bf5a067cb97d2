/*
 * Mail-thread adapter type that adds no behavior of its own: both constructors pass the context,
 * the selection listener and, when given, the access callbacks straight to
 * AbstractMailItemsAdapter, and subclasses supply the rest.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.MailThreadItem;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.ui.fragments.adapter.holder.mailitem.MailItemViewHolder;

public abstract class MailThreadAdapter<V extends MailThreadItem<?>, T extends MailItemViewHolder> extends AbstractMailItemsAdapter<V, T> {

    public MailThreadAdapter(Context context, OnMailItemSelectedListener selectedListener) {
        super(context, selectedListener);
    }

    public MailThreadAdapter(Context context, OnMailItemSelectedListener selectedListener, AccessCallBackHolder accessCallBacks) {
        super(context, selectedListener, accessCallBacks);
    }
}
