/*
 * Avatar renderer for the layout that also shows a message snippet. It creates SnippetMailHolder
 * instances with its click handlers and adds the snippet view lookup to holder init. Binding is
 * extended to write the item's snippet or, for locked rows, a protected-folder message. Avatar,
 * check state and the rest of binding come from AbstractAvatarRenderer.
 */
package ru.pelraro.ui.fragments.adapter.holder.renderer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.logic.content.MailItem;
import ru.pelraro.ui.fragments.adapter.ItemClickListener;
import ru.pelraro.ui.fragments.adapter.holder.ClickableMailHolder;
import ru.pelraro.ui.fragments.adapter.holder.SelectionController;
import ru.pelraro.ui.fragments.adapter.holder.SnippetMailHolder;
import ru.pelraro.ui.fragments.adapter.holder.mailitem.MailItemViewHolder;

public class SnippetAvatarRenderer<T extends MailItemViewHolder, V extends MailItem<?> > extends AbstractAvatarRenderer<T, V, SnippetMailHolder<T, V>> {

    private final ItemClickListener<? extends ClickableMailHolder> clickHandler;
    private final ItemClickListener<? extends ClickableMailHolder> longClickHandler;

    public SnippetAvatarRenderer(Context context, SelectionController<V> selectionController, View.OnClickListener clickListener,
                                 View.OnLongClickListener longClickListener,
                                 ItemClickListener<? extends ClickableMailHolder> clickHandler,
                                 ItemClickListener<? extends ClickableMailHolder> longClickHandler) {
        super(context, selectionController, clickListener, longClickListener);
        this.clickHandler = clickHandler;
        this.longClickHandler = longClickHandler;
    }

    @Override
    public SnippetMailHolder<T, V> createHolder(ViewGroup parent, T itemHolder) {
        // Each holder receives this renderer's two click handlers, so row clicks are routed back
        // through them.
        return new SnippetMailHolder<>(parent, itemHolder, clickHandler, longClickHandler);
    }

    public void initHolder(SnippetMailHolder<T, V> holder, View rootView) {
        // The superclass sets up the avatar first; the snippet lookup then searches the same root
        // view.
        super.initHolder(holder, rootView);
        holder.snippetView = (TextView) rootView.findViewById(R.id.snippet);
    }

    public void bindItem(View convertView, SnippetMailHolder<T, V> holder, V item, int position) {
        super.bindItem(convertView, holder, item, position);
        // setText is skipped when the shown text already equals the snippet, so rebinding the same
        // item leaves the view untouched.
        if (!holder.snippetView.getText().equals(item.getSnippet())) {
            holder.snippetView.setText(item.getSnippet());
        }
    }

    public void bindLocked(View convertView, SnippetMailHolder<T, V> holder, V item, int position) {
        super.bindLocked(convertView, holder, item, position);
        // Locked rows never show the snippet; the fixed protected-folder string takes its place.
        holder.snippetView.setText(getContext().getString(R.string.message_in_protected_folder));
    }

    @Override
    public int getLayoutId() {
        return R.layout.mail_list_item_snippets_avatars;
    }
}
