/*
 * Plain list-row variant of the mail renderer. It supplies the mail_list_item layout and wraps
 * each inner view holder in a ClickableMailHolder that receives the two action listeners; all row
 * binding comes from AbstractMailItemAdapter.
 */
package ru.pelraro.ui.fragments.adapter.holder.renderer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.logic.content.MailItem;
import ru.pelraro.ui.fragments.adapter.ItemClickListener;
import ru.pelraro.ui.fragments.adapter.holder.ClickableMailHolder;
import ru.pelraro.ui.fragments.adapter.holder.SelectionController;
import ru.pelraro.ui.fragments.adapter.holder.mailitem.MailItemViewHolder;

public class MailItemListAdapter<T extends MailItemViewHolder, V extends MailItem<?>> extends AbstractMailItemAdapter<T, V, ClickableMailHolder<T, V>> {
    /**
     * Both listener sets are handed unchanged to each holder that createHolder builds.
     */
    private final ItemClickListener<? extends ClickableMailHolder> firstActions;
    private final ItemClickListener<? extends ClickableMailHolder> secondActions;

    public MailItemListAdapter(Context context, SelectionController<V> selector,
                               View.OnClickListener clickListener,
                               View.OnLongClickListener longClickListener,
                               ItemClickListener<? extends ClickableMailHolder> firstActions,
                               ItemClickListener<? extends ClickableMailHolder> secondActions) {
        super(context, selector, clickListener, longClickListener);
        this.firstActions = firstActions;
        this.secondActions = secondActions;
    }

    @Override
    public ClickableMailHolder<T, V> createHolder(ViewGroup container, T itemHolder) {
        // A new holder is built per call, and the same listener objects are shared by all holders.
        return new ClickableMailHolder<>(container, itemHolder, firstActions, secondActions);
    }

    @Override
    public int getLayoutId() {
        return R.layout.mail_list_item;
    }

    @Override
    public void resetHolder(ClickableMailHolder<T, V> holder) {
    }
}
