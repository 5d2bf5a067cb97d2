/*
 * Produces the row renderers and the view holder that draw one mail thread per row in four list
 * styles: plain, with avatars, with snippets, and with both. Each renderer is an anonymous
 * subclass of a shared base renderer. It picks a thread-specific layout, lets the base class bind
 * the row, and then calls bindCounter to set the message-count badge. All renderers share the
 * context, selection controller and four listeners held in final fields. createViewHolder supplies
 * the CounterViewHolder whose counterView the badge code writes.
 */
package ru.pelraro.ui.fragments.adapter.factory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.ui.fragments.adapter.ItemClickListener;
import ru.pelraro.ui.fragments.adapter.holder.ClickableMailHolder;
import ru.pelraro.ui.fragments.adapter.holder.ImageMailHolder;
import ru.pelraro.ui.fragments.adapter.holder.SelectionController;
import ru.pelraro.ui.fragments.adapter.holder.SnippetMailHolder;
import ru.pelraro.ui.fragments.adapter.holder.SubjectMailHolder;
import ru.pelraro.ui.fragments.adapter.holder.mailitem.CounterViewHolder;
import ru.pelraro.ui.fragments.adapter.holder.mailitem.MailItemViewHolder;
import ru.pelraro.ui.fragments.adapter.holder.renderer.AvatarItemRenderer;
import ru.pelraro.ui.fragments.adapter.holder.renderer.ItemRenderer;
import ru.pelraro.ui.fragments.adapter.holder.renderer.MailItemListAdapter;
import ru.pelraro.ui.fragments.adapter.holder.renderer.SnippetAvatarRenderer;
import ru.pelraro.ui.fragments.adapter.holder.renderer.SnippetMailItemAdapter;

/**
 * Builds the four list-row renderers for thread rows; each adds a message-count badge on top of
 * the base binding.
 */
public class CounterThreadViewFactory implements ViewFactory {

    private final Context context;
    /**
     * Passed unchanged to every renderer as its SelectionController.
     */
    private final SelectionController dataHolder;

    /**
     * Row-level click and long-click listeners, handed as they are to each renderer.
     */
    private final View.OnClickListener clickListener;
    private final View.OnLongClickListener longClickListener;
    /**
     * The constructor's first item click listener is stored here and its second in secondaryCache.
     */
    private final ItemClickListener<ClickableMailHolder> primaryCache;
    private final ItemClickListener<ClickableMailHolder> secondaryCache;

    /**
     * The order of the two ItemClickListener arguments is kept as given in every renderer, so
     * swapping them at the call site swaps how the clicks are handled.
     */
    public CounterThreadViewFactory(Context context, SelectionController dataHolder,
                              View.OnClickListener clickListener, View.OnLongClickListener longClickListener,
                              ItemClickListener<ClickableMailHolder> cacheClickListener, ItemClickListener<ClickableMailHolder> mgetClickListener) {
        this.context = context;
        this.dataHolder = dataHolder;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.primaryCache = cacheClickListener;
        this.secondaryCache = mgetClickListener;
    }

    @Override
    public ItemRenderer createAvatarsItem() {
        // Every create call builds a new renderer object; this factory caches none of them.
        return new AvatarItemRenderer<CounterViewHolder, MailThreadRepresentation>(context, dataHolder, clickListener, longClickListener,
                primaryCache, secondaryCache) {
            @Override
            public int getLayoutId() {
                return R.layout.thread_list_item_avatars;
            }

            // This bindItem has no @Override, so it replaces the base method only while the
            // signatures match exactly; the other bindItem methods below without the annotation
            // depend on the same thing.
            public void bindItem(View view,
                                 ImageMailHolder<CounterViewHolder, MailThreadRepresentation> itemHolder,
                                 MailThreadRepresentation itemInfo, int position) {
                // The badge is set after the base binding, so it is the last write to the counter
                // view in this method.
                super.bindItem(view, itemHolder, itemInfo, position);
                bindCounter(itemHolder, itemInfo);
            }
        };
    }

    @Override
    public ItemRenderer createItem() {
        return new MailItemListAdapter<CounterViewHolder, MailThreadRepresentation>(context, dataHolder, clickListener, longClickListener,
                primaryCache, secondaryCache) {
            @Override
            public int getLayoutId() {
                return R.layout.thread_list_item;
            }

            @Override
            public void bindItem(View view, ClickableMailHolder<CounterViewHolder, MailThreadRepresentation> viewHolder, MailThreadRepresentation data, int position) {
                // Same order as the avatar row: base binding first, then the badge.
                super.bindItem(view, viewHolder, data, position);
                bindCounter(viewHolder, data);
            }
        };
    }

    @Override
    public ItemRenderer createSnippetsAvatarsItem() {
        // Same pattern with the snippet-and-avatar layout; only the base class and layout id
        // differ from the other renderers.
        return new SnippetAvatarRenderer<CounterViewHolder, MailThreadRepresentation>(context, dataHolder, clickListener, longClickListener, primaryCache, secondaryCache) {
            @Override
            public int getLayoutId() {
                return R.layout.thread_list_item_snippets_avatars;
            }
            public void bindItem(View view, SnippetMailHolder<CounterViewHolder, MailThreadRepresentation> itemHolder,
                    MailThreadRepresentation itemInfo, int position) {
                super.bindItem(view, itemHolder, itemInfo, position);
                bindCounter(itemHolder, itemInfo);
            }
        };
    }

    @Override
    public ItemRenderer createSnippetsItem() {
        return new SnippetMailItemAdapter<CounterViewHolder, MailThreadRepresentation>(context, dataHolder, clickListener, longClickListener,
                primaryCache, secondaryCache) {
            @Override
            public int getLayoutId() {
                return R.layout.thread_list_item_snippets;
            }

            // In the snippet style the counter is bound after the snippet, because this base class
            // has no bindItem override here.
            public void bindItem(View rootView, SubjectMailHolder<CounterViewHolder, MailThreadRepresentation> holder, MailThreadRepresentation data, int position) {
                super.bindItem(rootView, holder, data, position);
                bindCounter(holder, data);
            };
        };
    }

    @Override
    public MailItemViewHolder createViewHolder(ViewGroup parent) {
        // The renderers read counterView, so the holder must be a CounterViewHolder.
        return new CounterViewHolder(parent);
    }

    /**
     * The badge shows only when the thread has more than one message; counts above 999 show as
     * "999+" (for example, 1500 shows "999+" and 42 shows "42").
     */
    private void bindCounter(ClickableMailHolder<CounterViewHolder, MailThreadRepresentation> holder, MailThreadRepresentation itemInfo) {
        // The count is read from the wrapped mail thread, which is dereferenced without a check,
        // so getMailThread must not return null here.
        int messagesCount = itemInfo.getMailThread().getActualMessagesCount();
        // Traced: a count of 0 or 1 takes the else branch and hides the badge, a count of 2 shows
        // "2", and a count of 1000 shows "999+".
        if (messagesCount > 1) {
            // A visible badge drops the minimum width so it fits its text, undoing the width set
            // in the hidden branch on a reused row.
            holder.itemHolder.counterView.setMinWidth(0);
            holder.itemHolder.counterView.setVisibility(View.VISIBLE);
            // The boundary is inclusive, so 999 itself is shown in full.
            String countStr = messagesCount <= 999 ?  String.valueOf(messagesCount) : "999+";
            holder.itemHolder.counterView.setText(countStr);
        } else {
            // A count of 0 or 1 keeps the view INVISIBLE rather than GONE and gives it a fixed
            // minimum width, so the row keeps the same layout space as rows that show a badge.
            holder.itemHolder.counterView.setMinWidth(context.getResources().getDimensionPixelSize(R.dimen.thread_counter_invisible_min_width));
            // A reused row that showed a badge keeps its old text, but that text is no longer
            // drawn.
            holder.itemHolder.counterView.setVisibility(View.INVISIBLE);
        }
    }
}
