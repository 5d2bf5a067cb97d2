/*
 * Draws one dot per page of a ViewPager. setViewPager copies the pager's page count and current
 * page into the adapter and attaches it, and onPageSelected then moves the filled dot. For the dot
 * to follow, the view must also be added to the pager as its page-change listener, which
 * setViewPager does not do. It sets no layout manager either, so one must be supplied before the
 * dots lay out.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Row of dots under a view pager, one per page, with the current page's dot filled.
 */
public class TutorialIndicatorView extends RecyclerView implements ViewPager.OnPageChangeListener {

    private final DotsAdapter dotsAdapter = new DotsAdapter();

    public TutorialIndicatorView(Context context) {
        super(context);
    }

    public TutorialIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TutorialIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setViewPager(ViewPager viewPager) {
        // A pager with no adapter gives zero dots; the count is read only here, so a later change
        // in page count shows only after calling this again.
        dotsAdapter.count = viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
        dotsAdapter.selected = viewPager.getCurrentItem();
        setAdapter(dotsAdapter);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        dotsAdapter.selected = position;
        // Rebinds every dot, which recolours both the previously filled dot and the new one.
        dotsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private static class DotsAdapter extends Adapter<ViewHolder> {
        int count;
        int selected;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            float density = parent.getResources().getDisplayMetrics().density;
            View dot = new View(parent.getContext());
            // 8 dp dots with 4 dp margins on each side, 16 dp per dot; on density 2.0 a dot is 16
            // px with 8 px margins.
            int size = Math.round(8 * density);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
            params.leftMargin = params.rightMargin = Math.round(4 * density);
            dot.setLayoutParams(params);
            // ViewHolder is abstract, hence the empty anonymous subclass.
            return new ViewHolder(dot) {
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            // The current page is opaque white; the others are white at alpha 0x66, about 40%
            // opacity.
            shape.setColor(position == selected ? 0xFFFFFFFF : 0x66FFFFFF);
            holder.itemView.setBackground(shape);
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }
}
