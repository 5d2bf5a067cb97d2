/*
 * Supplies horizontal offsets for account items so the row sits centred when it fits the parent.
 * Every getItemOffsets call first recomputes all offset fields from resources, the parent width
 * and the adapter count, and then reads them at once. The first item gets the side offset on its
 * left, the last item gets the edge offset on its right, and every other edge gets half the
 * spacing, so adjacent items together add one full spacing.
 */
package ru.pelraro.ui.fragments.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.my.mail.R;

public class AccountItemDecoration extends RecyclerView.ItemDecoration{

    /**
     * All four are -1 until the first computeOffsets call, and every later call overwrites them.
     */
    private int sideOffset = -1;
    private int innerOffset = -1;
    private int halfInnerOffset = -1;
    private int edgeOffset = -1;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        computeOffsets(parent);
        int pos = parent.getChildAdapterPosition(view);
        boolean isFirst = pos == 0;
        boolean isLast = pos == parent.getAdapter().getItemCount() - 1;
        outRect.left = isFirst ? sideOffset : innerOffset;
        outRect.right = isLast ? edgeOffset : halfInnerOffset;
    }

    /**
     * Example: parent width 1000, avatar 100, 3 items, spacing 20. The content is 300 + 2*20 =
     * 340, so the side offset is (1000-340)/2 = 330 and the half spacing is 10. The first item's
     * left edge is 330, the last item's right edge is 330, and each gap is 10 + 10 = 20.
     */
    private void computeOffsets(RecyclerView parent) {
        innerOffset = parent.getContext().getResources().getDimensionPixelOffset(R.dimen.accounts_space);
        int averageWidth = getAvatarSize(parent) * parent.getAdapter().getItemCount()
                + innerOffset * Math.max(0, parent.getAdapter().getItemCount() - 1);
        sideOffset = Math.max(0, parent.getWidth() - averageWidth) / 2;
        // A zero result means the content fills or overflows the width, so the minimum item size
        // is used instead. getSideOffset returns the field as it stands, which keeps the centred
        // value.
        sideOffset = sideOffset == 0 ? getMinItemSize(parent) : getSideOffset(parent);
        edgeOffset = sideOffset;
        halfInnerOffset = innerOffset / 2;
        // From here on the inner and half offsets are both half of the spacing.
        innerOffset = halfInnerOffset;
    }

    private int getSideOffset(RecyclerView parent) {
        return sideOffset;
    }

    private int getMinItemSize(RecyclerView parent) {
        return parent.getResources().getDimensionPixelSize(R.dimen.account_item_min_size);
    }

    /**
     * Uses the same thresholds and dimensions as AccountAvatarSizer, so the width used for
     * centring matches the avatar size actually applied.
     */
    private int getAvatarSize(RecyclerView parent) {
        if (getItemCount(parent)
                == parent.getResources().getInteger(R.integer.account_avatar_overscroll_limit)) {
            return parent.getResources().getDimensionPixelSize(R.dimen.account_avatar_size_limit);
        } else if (getItemCount(parent)
                < parent.getResources().getInteger(R.integer.account_avatar_overscroll_limit)) {
            return parent.getResources().getDimensionPixelSize(R.dimen.account_avatar_size_default);
        } else if (getItemCount(parent)
                > parent.getResources().getInteger(R.integer.account_avatar_overscroll_limit)) {
            return parent.getResources().getDimensionPixelSize(R.dimen.account_avatar_size_overscroll);
        } else {
            return parent.getResources().getDimensionPixelSize(R.dimen.account_avatar_size_default);
        }
    }

    private int getItemCount(RecyclerView parent) {
        return parent.getAdapter().getItemCount();
    }

}
