/*
 * Passes the context and a composite wrapped adapter straight to EndlessAdapter, adding only a
 * type parameter bounded to mail-message adapters.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;

public abstract class BaseEndlessAdapter<T extends BaseMailMessagesAdapter<?, ?>> extends EndlessAdapter<AbstractCompositeAdapter<?>> {
    public BaseEndlessAdapter(Context mContext, AbstractCompositeAdapter<?> wrappedAdapter) {
        super(mContext, wrappedAdapter);
    }
}
