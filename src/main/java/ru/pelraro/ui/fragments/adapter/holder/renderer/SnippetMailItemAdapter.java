/*
 * Snippet variant of the mail row. It uses the mail_list_item_snippets layout and
 * SubjectMailHolder, whose own subjectView points at the snippet TextView. After the base binding
 * fills the regular subject view, that separate view gets the message snippet. For locked items it
 * gets a protected-folder notice instead.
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
import ru.pelraro.ui.fragments.adapter.holder.SubjectMailHolder;
import ru.pelraro.ui.fragments.adapter.holder.mailitem.MailItemViewHolder;

public class SnippetMailItemAdapter<T extends MailItemViewHolder, V extends MailItem<?>> extends AbstractMailItemAdapter<T, V, SubjectMailHolder<T, V>> {
    /**
     * Both listener sets are passed unchanged to each SubjectMailHolder built by createHolder.
     */
    private final ItemClickListener<? extends ClickableMailHolder> firstActions;
    private final ItemClickListener<? extends ClickableMailHolder> secondActions;

    public SnippetMailItemAdapter(Context context, SelectionController<V> selector, View.OnClickListener clickListener, View.OnLongClickListener longClickListener, ItemClickListener<? extends ClickableMailHolder> firstActions, ItemClickListener<? extends ClickableMailHolder> secondActions) {
        super(context, selector, clickListener, longClickListener);
        this.firstActions = firstActions;
        this.secondActions = secondActions;
    }

    @Override
    public void initHolder(SubjectMailHolder<T, V> holder, View convertView) {
        super.initHolder(holder, convertView);
        // The snippet view is found once, when the holder is initialised, and cached on the
        // holder. bindItem and bindLocked rely on it being set before they run.
        holder.subjectView = (TextView) convertView.findViewById(R.id.snippet);
    }

    @Override
    public void bindItem(View view, SubjectMailHolder<T, V> holder, V item, int position) {
        // The base bind runs first so the row, flags and selection are fully set before the
        // snippet is written.
        super.bindItem(view, holder, item, position);
        // setText is skipped when the shown text already equals the snippet.
        if (!holder.subjectView.getText().equals(item.getSnippet())) {
            holder.subjectView.setText(item.getSnippet());
        }
    }

    @Override
    public void bindLocked(View view, SubjectMailHolder<T, V> holder, V item, int position) {
        super.bindLocked(view, holder, item, position);
        // The base locked bind hides the regular subject view, so this notice is the only body
        // text a locked row shows.
        holder.subjectView.setText(getContext().getString(R.string.message_in_protected_folder));
    }

    @Override
    public SubjectMailHolder<T, V> createHolder(ViewGroup container, T itemHolder) {
        return new SubjectMailHolder<>(container, itemHolder, firstActions, secondActions);
    }

    @Override
    public int getLayoutId() {
        return R.layout.mail_list_item_snippets;
    }

    @Override
    public void resetHolder(SubjectMailHolder<T, V> holder) {
    }
}
