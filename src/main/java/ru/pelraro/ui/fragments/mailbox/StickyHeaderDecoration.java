package ru.pelraro.ui.fragments.mailbox;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * Draws a sticky header for the top item plus inline headers wherever the header type changes
 * between adjacent items. Header drawables are cached per header type.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private final HeaderAdapter callbacks; // Header callbacks to our adapter
    /**
     * Keyed by the adapter id offset, so every position with the same offset shares one drawable.
     */
    private final SparseArray<Drawable> headerCache = new SparseArray<Drawable>(); // Cache for generated header views

    public StickyHeaderDecoration(HeaderAdapter callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int itemPosition = parent.getChildPosition(view); // Current item position of this view
        // Position 0 never gets a top gap, even when it is a header position.
        if (itemPosition > 0) {
            if (isHeaderPosition(itemPosition)) {
                outRect.top = callbacks.getStickyDrawable().getIntrinsicHeight();
            }
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        if (parent.getChildCount() > 0 && callbacks.getItemCount() > 0) {
            //Draw the sticky header
            drawStickyHeader(canvas, parent);
            //Draw inline headers
            drawInlineHeaders(canvas, parent);
        }
    }

    private void drawStickyHeader(Canvas canvas, RecyclerView parent) {
        // Find the first view under the transparent header
        View firstView = parent.getChildAt(0);

        // Get the position
        int position = parent.getChildPosition(firstView);
        int offset = callbacks.getAdapterIdOffset(position);
        // A negative offset means the top item has no header, so nothing sticky is drawn.
        if (offset >= 0) {
            Drawable header = getHeaderDrawable(parent, position);
            // Draw the current "sticky" header
            int x = firstView.getRight() - header.getBounds().width();
            int y = Math.max(firstView.getTop(), 0) + header.getBounds().height();

            // If there is another view below it, check to see how close it is
            View belowTransparentHeader = findFirstBelowTop(parent);
            if (belowTransparentHeader != null) {
                int belowPosition = parent.getChildPosition(belowTransparentHeader);
                // Find the difference between the itemView top and the header bottom of the current header
                int yDiff = parent.getLayoutManager().getDecoratedTop(belowTransparentHeader) - firstView.getHeight(); // Note: Ignoring translation
                // If the top view of the below view is a header, and that header is within overlap
                if (belowPosition > 0 && isHeaderPosition(belowPosition) && yDiff < 0) {
                    y += yDiff;
                }
            }

            drawAt(canvas, header, x, y);
        }
    }

    private void drawInlineHeaders(Canvas canvas, RecyclerView parent) {
        // Find all the list headers, draw here
        for (int i = 1; i < parent.getChildCount(); ++i) {
            View child = parent.getChildAt(i);

            // Get the position
            int position = parent.getChildPosition(child);

            if (!isHeaderPosition(position))
                continue;

            Drawable header = getHeaderDrawable(parent, position);

            // Draw the current "sticky" header
            int x = child.getRight() - header.getBounds().width();
            int y = child.getTop() + header.getBounds().height();

            drawAt(canvas, header, x, y);

            // force BG of empty sections
            if (i > callbacks.getStickyCount()) {
                Drawable background = callbacks.getStickyDrawable();
                // The bounds are set on the shared sticky drawable, which also supplies the height
                // used by getItemOffsets.
                background.setBounds(0,0,child.getRight(),background.getIntrinsicHeight());
                drawAt(canvas, background, 0, child.getTop() - background.getIntrinsicHeight());
            }

        }
    }

    private void drawAt(Canvas canvas, Drawable stickyHeader, int x, int y) {
        // Draw the current "sticky" header
        canvas.save();
        // The header is drawn in its own bounds, so it is translated to (x, y) and the canvas is
        // restored afterwards.
        canvas.translate(x, y);
        stickyHeader.draw(canvas);
        canvas.restore();
    }

    private View findFirstBelowTop(RecyclerView parent) {
        for (int i = 0; i < parent.getChildCount(); ++i) {
            View childAt = parent.getChildAt(i);
            // This is the first child whose decorated top is below the list's top edge, or null if
            // none.
            if (parent.getLayoutManager().getDecoratedTop(childAt) > 0) {
                return childAt;
            }
        }
        return null;
    }

    public Drawable getHeaderDrawable(RecyclerView parent, final int position) {
        int headerType = callbacks.getAdapterIdOffset(position);
        Drawable header = headerCache.get(headerType);
        if (header == null) {
            // Only the first position seen for a given header type decides that type's drawable.
            header = callbacks.findAdapterIndex(position);
            headerCache.put(headerType, header);
        }
        return header;
    }

    /**
     * A position is a header when it is the first position with a non-negative offset, or when its
     * offset differs from the previous one. This scans the whole adapter on every call.
     */
    private boolean isHeaderPosition(int itemPosition) {
        int firstHeaderPosition = findFirstHeaderPosition();
        if (firstHeaderPosition == itemPosition) return true;
        int offset = callbacks.getAdapterIdOffset(itemPosition);
        if (offset < 0) return false;
        if (itemPosition > 0 && itemPosition < callbacks.getItemCount())
            return callbacks.getAdapterIdOffset(itemPosition) != callbacks.getAdapterIdOffset(itemPosition - 1);
        else return false;
    }

    private int findFirstHeaderPosition() {
        for (int i = 0; i < callbacks.getItemCount(); i++) {
            int offset = callbacks.getAdapterIdOffset(i);
            if (offset >= 0) return i;
        }
        // -1 means no position has a header.
        return -1;
    }

    public interface HeaderAdapter {
        Drawable findAdapterIndex(int position);

        int getAdapterIdOffset(int position);

        int getStickyCount();

        int getItemCount();

        Drawable getStickyDrawable();
    }
}
