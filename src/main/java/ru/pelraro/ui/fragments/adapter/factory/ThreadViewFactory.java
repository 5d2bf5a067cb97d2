/*
 * Builds the four stock row renderers for mail threads and a plain item view holder, wiring each
 * renderer with the same context, selection controller, click listeners and sinks. It adds no
 * overrides, so rows keep whatever the renderers bind themselves, with no folder lookup or sender
 * formatting from this class.
 */
package ru.pelraro.ui.fragments.adapter.factory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.ui.fragments.adapter.ItemClickListener;
import ru.pelraro.ui.fragments.adapter.holder.ClickableMailHolder;
import ru.pelraro.ui.fragments.adapter.holder.SelectionController;
import ru.pelraro.ui.fragments.adapter.holder.renderer.AvatarItemRenderer;
import ru.pelraro.ui.fragments.adapter.holder.renderer.ItemRenderer;
import ru.pelraro.ui.fragments.adapter.holder.renderer.MailItemListAdapter;
import ru.pelraro.ui.fragments.adapter.holder.renderer.SnippetAvatarRenderer;
import ru.pelraro.ui.fragments.adapter.holder.renderer.SnippetMailItemAdapter;
import ru.pelraro.ui.fragments.adapter.holder.mailitem.MailItemViewHolder;

public class ThreadViewFactory implements ViewFactory {

    private final Context context;
    private final SelectionController source;
    private final View.OnClickListener clickListener;
    private final View.OnLongClickListener longClickListener;
    /**
     * firstSink and secondSink are handed to every renderer in the same positions as in the
     * message factory.
     */
    private final ItemClickListener<ClickableMailHolder> firstSink;
    private final ItemClickListener<ClickableMailHolder> secondSink;


    /**
     * Takes no folder manager, and no data manager is fetched.
     */
    public ThreadViewFactory(Context context, SelectionController source, View.OnClickListener clickListener,
                             View.OnLongClickListener longClickListener, ItemClickListener<ClickableMailHolder> firstSink,
                             ItemClickListener<ClickableMailHolder> secondSink) {
        this.context = context;
        this.source = source;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.firstSink = firstSink;
        this.secondSink = secondSink;
    }

    @Override
    public ItemRenderer createAvatarsItem() {
        // Each call returns a new renderer; nothing is cached between calls.
        return new AvatarItemRenderer<>(context, source, clickListener,
                longClickListener, firstSink, secondSink);
    }

    @Override
    public ItemRenderer createItem() {
        return new MailItemListAdapter<>(context, source, clickListener,
                longClickListener, firstSink, secondSink);
    }

    @Override
    public ItemRenderer createSnippetsAvatarsItem() {
        return new SnippetAvatarRenderer<>(context, source, clickListener,
                longClickListener, firstSink, secondSink);
    }

    @Override
    public ItemRenderer createSnippetsItem() {
        return new SnippetMailItemAdapter<>(context, source, clickListener,
                longClickListener, firstSink, secondSink);
    }

    @Override
    public MailItemViewHolder createViewHolder(ViewGroup parent) {
        // A plain MailItemViewHolder rather than the FolderViewHolder of the message factory, as
        // nothing here fills a folder label.
        return new MailItemViewHolder(parent);
    }
}
