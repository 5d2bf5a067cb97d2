/*
 * Turns each section header of the composite list into a plain divider: the header's title and
 * color are ignored and every header row becomes the same blank band with a thin line across it.
 */
package ru.pelraro.ui.reminder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.my.mail.R;

import ru.pelraro.ui.fragments.adapter.CompositeListAdapter;
import ru.pelraro.utils.DisplayUtils;

public final class EmptyDividerAdapter extends CompositeListAdapter {

    public EmptyDividerAdapter(Context context) {
        super(context);
    }

    @Override
    protected View createHeaderView(String title, int color, View viewAcquired, ViewGroup parent) {
        // A recycled view is returned as is, since all headers look alike; with no recycled view
        // and no parent nothing is built and null is returned.
        if (viewAcquired == null) {
            viewAcquired = parent != null ? createDividerView(parent) : null;
        }
        return viewAcquired;
    }

    private View createDividerView(ViewGroup parent) {
        final Context context = parent.getContext();
        // The band is 15dp tall and spans the list width; the 1dp line inside is centered
        // vertically, leaving 7dp above and 7dp below it.
        final FrameLayout layout = new FrameLayout(context);
        final int height = DisplayUtils.dpToPx(15.0F, context);
        layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        final View separator = new View(context);
        separator.setBackgroundColor(ContextCompat.getColor(context, R.color.divider_primary));
        final FrameLayout.LayoutParams separatorLP =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(1.0F, context));
        separatorLP.gravity = Gravity.CENTER_VERTICAL;
        layout.addView(separator, separatorLP);
        return layout;
    }
}
