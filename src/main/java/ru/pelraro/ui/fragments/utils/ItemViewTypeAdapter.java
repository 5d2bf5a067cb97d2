/*
 * Base RecyclerView adapter that also reports a section view type for each position.
 */
package ru.pelraro.ui.fragments.utils;

import android.support.v7.widget.RecyclerView;

public abstract class ItemViewTypeAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    public abstract int getSectionViewType(int position);
}
