/*
 * Abstract contract for drawing one kind of list row. An implementation supplies a layout, creates
 * a holder from a row view holder, initializes and resets that holder, and binds either a normal
 * or a locked item. Each renderer owns one string cache that its subclasses reach through
 * getStringCache.
 */
package ru.pelraro.ui.fragments.adapter.holder.renderer;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;

public abstract class ItemRenderer<H, T, V> {
    private final ItemStringCache stringCache = new ItemStringCache();

    protected ItemStringCache getStringCache() {
        return stringCache;
    }

    @LayoutRes
    public abstract int getLayoutId();

    public abstract H createHolder(ViewGroup parent, T itemHolder);

    public abstract void initHolder(H holder, View rootView);

    public abstract void resetHolder(H holder);

    public abstract void bindItem(View convertView, H holder, V item, int position);

    public abstract void bindLocked(View convertView, H holder, V item, int position);
}
