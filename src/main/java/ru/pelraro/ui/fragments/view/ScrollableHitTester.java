package ru.pelraro.ui.fragments.view;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public class ScrollableHitTester {
    private final Rect childRect = new Rect();

    // Walks the children under (x, y) from top to bottom and reports whether any of them can scroll
    // horizontally against the given direction; the view itself is only checked when isTestScroll is set.
    public boolean hitTest(View view, boolean isTestScroll, int direction, int x, int y) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int scrollX = view.getScrollX();
            int scrollY = view.getScrollY();
            // Children are visited from the last drawn to the first, so the topmost view under the
            // point is tested before those beneath it.
            for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
                View child = viewGroup.getChildAt(i);
                childRect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
                // Child bounds are shifted by the child's translation and by the parent's scroll
                // so they match what is drawn on screen; coordinates passed down become
                // child-local.
                childRect.offset((int)child.getTranslationX() - scrollX, (int)child.getTranslationY() - scrollY);
                if (childRect.contains(x, y) && hitTest(child, true, direction, x - childRect.left, y - childRect.top)) {
                    return true;
                }
            }
        }
        // A point outside every child still counts when the view itself can scroll against the
        // direction; the root passes isTestScroll false to exclude itself.
        return isTestScroll && view.canScrollHorizontally(-direction);
    }
}
