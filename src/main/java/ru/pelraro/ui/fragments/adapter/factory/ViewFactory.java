/*
 * Declares factories for mail list item renderers in four variants (plain, avatars, snippets, or
 * snippets with avatars) and for view holders built against a parent ViewGroup.
 */
package ru.pelraro.ui.fragments.adapter.factory;

import android.view.ViewGroup;

import ru.pelraro.ui.fragments.adapter.holder.mailitem.MailItemViewHolder;
import ru.pelraro.ui.fragments.adapter.holder.renderer.ItemRenderer;

public interface ViewFactory {
    ItemRenderer createAvatarsItem();

    ItemRenderer createItem();

    ItemRenderer createSnippetsAvatarsItem();

    ItemRenderer createSnippetsItem();

    MailItemViewHolder createViewHolder(ViewGroup parent);
}
