/*
 * A composite list adapter whose section headers are plain dividers rather than text. Each header
 * is a 15dp tall, full-width container with a 1dp line in the divider colour, centred vertically.
 * Items whose category model is highlighted are reported as disabled, in addition to the parent's
 * own rule.
 */
package ru.pelraro.ui.fragments.mailbox.category;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.my.mail.R;

import ru.pelraro.ui.fragments.adapter.CompositeListAdapter;
import ru.pelraro.utils.DisplayUtils;

public class DividerAdapter extends CompositeListAdapter {
    public DividerAdapter(Context context) {
        super(context);
    }

    @Override
    protected View createHeaderView(String s, int position, View convertView, ViewGroup parent) {
        // The header string is not shown and every divider looks the same, so a recycled header is
        // returned unchanged.
        return convertView == null ? createDividerView(parent) : convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // The parent check runs first, so the cast is reached only for positions the parent
        // reports as enabled; any such position must hold a category view model or the cast
        // throws.
        return super.isEnabled(position) && !((SelectCategoryPresenter.View.ViewModel) getItem(position)).isHighlighted();
    }

    @NonNull
    private View createDividerView(ViewGroup parent) {
        Context context = parent.getContext();
        FrameLayout container = new FrameLayout(context);
        int height = DisplayUtils.dpToPx(15.0F, context);
        container.setLayoutParams(new AbsListView.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
        View view = new View(context);
        view.setBackgroundColor(context.getResources().getColor(R.color.divider_primary));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(1.0F, context));
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        container.addView(view, layoutParams);
        return container;
    }
}
