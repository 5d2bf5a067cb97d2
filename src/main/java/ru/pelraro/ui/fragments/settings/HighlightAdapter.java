/*
 * Wraps a list adapter and paints the one row at the chosen position with the settings highlight
 * colour, clearing the background of every other row it hands out.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.my.mail.R;

/**
 * Shows the settings rows with one of them (the promoted feature) marked.
 */
public class HighlightAdapter extends WrappingListAdapter {

    private final int highlightColor;
    /**
     * INVALID_POSITION matches no row, so nothing is highlighted until a position is set.
     */
    private int highlightPosition = AdapterView.INVALID_POSITION;

    public HighlightAdapter(Context context, ListAdapter wrapped) {
        super(wrapped);
        highlightColor = ContextCompat.getColor(context, R.color.settings_highlight);
    }

    /**
     * Takes effect only when rows are next fetched; call refresh to redraw rows already on screen.
     */
    public void setHighlightPosition(int position) {
        highlightPosition = position;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (position == highlightPosition) {
            view.setBackgroundColor(highlightColor);
        } else {
            // Rows are recycled, so a view that once held the highlight must be cleared here or
            // the colour would show on another row; this also removes any background the wrapped
            // row had.
            view.setBackground(null);
        }
        return view;
    }
}
