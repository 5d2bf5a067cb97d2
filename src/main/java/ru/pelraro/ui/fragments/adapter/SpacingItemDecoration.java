/*
 * Gives every item the same offsets on all four sides, whatever its position, layout or state. The
 * outer edges of the list therefore also get half a gap.
 */
package ru.pelraro.ui.fragments.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps between items laid out in rows and columns (the smart reply chips): each item gets
 * half of each gap on either side, so two neighbours are a whole gap apart.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpacing;
    private final int verticalSpacing;

    public SpacingItemDecoration(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer halving puts the odd pixel on the right and bottom. For example, a spacing of 9
        // gives 4 on the left and 5 on the right, so two neighbours are still 9 apart.
        int horizontal = horizontalSpacing / 2;
        int vertical = verticalSpacing / 2;
        outRect.set(horizontal, vertical, horizontalSpacing - horizontal, verticalSpacing - vertical);
    }
}
