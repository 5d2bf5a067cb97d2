/*
 * Adds spacing above the first item and below the last item of a RecyclerView, leaving the items
 * in between untouched.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public EdgeSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent,
                               final RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int firstPosition = 0;

        // With 5 items, position 0 gets top spacing and position 4 gets bottom spacing. A list
        // with a single item gets both.
        final int itemPosition = parent.getChildPosition(view);
        if (itemPosition == firstPosition) {
            outRect.top = spacing;
        }

        if (itemPosition == parent.getAdapter().getItemCount() - 1) {
            outRect.bottom = spacing;
        }
    }
}
