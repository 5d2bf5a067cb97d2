/*
 * Sets the horizontal insets around each item of a RecyclerView of attachments. The first item
 * gets a leading padding on its left and every later item gets the spacing gap on its left. Only
 * the last item gets a padding on its right.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.my.mail.R;

public class AttachItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * All three dimensions are read once in the constructor with getDimensionPixelOffset, which
     * truncates rather than rounds to whole pixels.
     */
    private final int firstPadding;
    private final int spacing;
    private final int lastPadding;
    private final int rightDefault;

    public AttachItemDecoration(Context context) {
        super();
        firstPadding = context.getResources().getDimensionPixelOffset(R.dimen.attachment_first_padding);
        spacing = context.getResources().getDimensionPixelOffset(R.dimen.attachment_spaces);
        lastPadding = context.getResources().getDimensionPixelOffset(R.dimen.attachment_first_padding);
        rightDefault = 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemPosition = parent.getChildPosition(view);
        boolean isFirst = itemPosition == 0;
        // Checked against the adapter's current count, so the item that counts as last changes as
        // items are added or removed.
        boolean isLast = itemPosition == parent.getAdapter().getItemCount() - 1;
        outRect.left = isFirst ? firstPadding : spacing;
        outRect.right = isLast ? lastPadding : rightDefault;
    }
}
