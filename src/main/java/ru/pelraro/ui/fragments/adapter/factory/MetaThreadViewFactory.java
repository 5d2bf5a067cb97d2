/*
 * Supplies the four row renderers for meta-thread entries. Each is a MetaThreadAdapter that
 * differs only in the holder class it creates and the layout id it reports, and each holder class
 * is paired with exactly one layout. Avatar variants build avatar holders and the other variants
 * build checkbox holders. Every holder receives the adapter's context and the factory's selection
 * and action listeners, and all adapters share one selection controller.
 */
package ru.pelraro.ui.fragments.adapter.factory;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.logic.content.VisitableEntity;
import ru.pelraro.ui.fragments.adapter.holder.SelectionController;
import ru.pelraro.ui.fragments.adapter.holder.renderer.ItemRenderer;
import ru.pelraro.ui.fragments.adapter.holder.renderer.MetaThreadAdapter;
import ru.pelraro.ui.fragments.adapter.holder.mailitem.MailItemViewHolder;
import ru.pelraro.ui.fragments.adapter.metathreads.MetaThreadActionListener;
import ru.pelraro.ui.fragments.adapter.metathreads.MetaThreadSelectionListener;
import ru.pelraro.ui.fragments.adapter.metathreads.holders.AvatarAltMetaThreadHolder;
import ru.pelraro.ui.fragments.adapter.metathreads.holders.AvatarMetaThreadHolder;
import ru.pelraro.ui.fragments.adapter.metathreads.holders.BaseMetaThreadHolder;
import ru.pelraro.ui.fragments.adapter.metathreads.holders.CheckBoxAltMetaThreadHolder;
import ru.pelraro.ui.fragments.adapter.metathreads.holders.CheckBoxMetaThreadHolder;

public class MetaThreadViewFactory implements ViewFactory {

    private final Context context;
    /**
     * The single selection controller handed to all four adapters.
     */
    private final SelectionController<VisitableEntity<?>> source;
    private final MetaThreadSelectionListener avatarProvider;
    private final MetaThreadActionListener snippetProvider;

    /**
     * Argument order differs from the field order: the action listener comes third and the
     * selection listener fourth, yet every holder receives the selection listener first.
     */
    public MetaThreadViewFactory(@NonNull Context context, @NonNull SelectionController<VisitableEntity<?>> source,
                                 @NonNull MetaThreadActionListener snippetProvider,
                                 @NonNull MetaThreadSelectionListener avatarProvider) {
        this.context = context;
        this.source = source;
        this.avatarProvider = avatarProvider;
        this.snippetProvider = snippetProvider;
    }

    @Override
    public ItemRenderer createAvatarsItem() {
        return new MetaThreadAdapter(context, source) {
            @Override
            public BaseMetaThreadHolder createHolder(ViewGroup parent, Object viewType) {
                // viewType is passed on but createMetaThreadHolder ignores it, so every row of
                // this adapter gets the same holder class.
                return createMetaThreadHolder(parent, viewType);
            }

            public BaseMetaThreadHolder createMetaThreadHolder(ViewGroup parent, Object viewType) {
                // getContext() is the adapter's context, which is the one the factory passed to
                // MetaThreadAdapter.
                return new AvatarAltMetaThreadHolder(parent, getContext(), avatarProvider, snippetProvider);
            }

            @Override
            public int getLayoutId() {
                // Layout reported for the avatar holder without snippets; changing it means
                // checking AvatarAltMetaThreadHolder still finds its views.
                return R.layout.no_snippet_meta_thread_layout;
            }
        };
    }

    @Override
    public ItemRenderer createItem() {
        return new MetaThreadAdapter(context, source) {
            @Override
            public BaseMetaThreadHolder createHolder(ViewGroup parent, Object viewType) {
                return createMetaThreadHolder(parent, viewType);
            }

            public BaseMetaThreadHolder createMetaThreadHolder(ViewGroup parent, Object viewType) {
                // Checkbox holder for rows with neither avatar nor snippet.
                return new CheckBoxAltMetaThreadHolder(parent, getContext(), avatarProvider, snippetProvider);
            }

            @Override
            public int getLayoutId() {
                return R.layout.no_avatar_no_snippet_meta_thread_layout;
            }
        };
    }

    @Override
    public ItemRenderer createSnippetsAvatarsItem() {
        return new MetaThreadAdapter(context, source) {
            @Override
            public BaseMetaThreadHolder createHolder(ViewGroup parent, Object viewType) {
                return createMetaThreadHolder(parent, viewType);
            }

            public BaseMetaThreadHolder createMetaThreadHolder(ViewGroup parent, Object viewType) {
                // Avatar holder paired with the full layout.
                return new AvatarMetaThreadHolder(parent, getContext(), avatarProvider, snippetProvider);
            }

            @Override
            public int getLayoutId() {
                return R.layout.full_meta_thread_layout;
            }
        };
    }

    @Override
    public ItemRenderer createSnippetsItem() {
        return new MetaThreadAdapter(context, source) {
            @Override
            public BaseMetaThreadHolder createHolder(ViewGroup parent, Object viewType) {
                return createMetaThreadHolder(parent, viewType);
            }

            public BaseMetaThreadHolder createMetaThreadHolder(ViewGroup parent, Object viewType) {
                // Checkbox holder paired with the layout without an avatar.
                return new CheckBoxMetaThreadHolder(parent, getContext(), avatarProvider, snippetProvider);
            }

            @Override
            public int getLayoutId() {
                return R.layout.no_avatar_meta_thread_layout;
            }
        };
    }

    @Override
    public MailItemViewHolder createViewHolder(ViewGroup parent) {
        // Returns null, so any caller using this method with this factory gets no holder and must
        // handle that; rows are built through each adapter's createHolder.
        return null;
    }

}
