// Stand-in for com.xiaofeng.flowlayoutmanager.FlowLayoutManager (a RecyclerView layout manager not served by
// Maven Central): lays the children out left to right in rows, starting a new row when the next child does not fit,
// and scrolls the rows vertically.
package com.xiaofeng.flowlayoutmanager;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayoutManager extends RecyclerView.LayoutManager {

    private int scrollOffset;
    private int contentHeight;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int x = left;
        int rowTop = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int width = getDecoratedMeasuredWidth(child) + params.leftMargin + params.rightMargin;
            int height = getDecoratedMeasuredHeight(child) + params.topMargin + params.bottomMargin;
            if (x > left && x + width > right) {
                x = left;
                rowTop += rowHeight;
                rowHeight = 0;
            }
            int top = rowTop - scrollOffset;
            layoutDecorated(child, x + params.leftMargin, top + params.topMargin,
                    x + params.leftMargin + getDecoratedMeasuredWidth(child),
                    top + params.topMargin + getDecoratedMeasuredHeight(child));
            x += width;
            rowHeight = Math.max(rowHeight, height);
        }
        contentHeight = rowTop + rowHeight + getPaddingBottom();
        scrollOffset = Math.max(0, Math.min(scrollOffset, contentHeight - getHeight()));
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int maxOffset = Math.max(0, contentHeight - getHeight());
        int consumed = Math.max(-scrollOffset, Math.min(dy, maxOffset - scrollOffset));
        scrollOffset += consumed;
        offsetChildrenVertical(-consumed);
        return consumed;
    }
}
