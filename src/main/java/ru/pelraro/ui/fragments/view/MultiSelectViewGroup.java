/*
 * Wraps a list and turns a long press on an item into drag selection through a Selector. The long
 * press picks a target state, the opposite of that item's current state, applies it and sets
 * dragSelecting. From then on, onInterceptTouchEvent claims the gesture, and onTouchEvent applies
 * the same state to each item the finger passes over until the finger lifts or the gesture is
 * cancelled. With no selector set, touches pass through as in a plain FrameLayout.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Frame around a list that lets the user select items with a long press and then extend the
 * selection by dragging over further items.
 */
public class MultiSelectViewGroup extends FrameLayout {

    /**
     * Knows the items of the list this frame holds, by id.
     */
    public abstract static class Selector<T extends ViewGroup> {
        private final T viewGroup;

        public Selector(T viewGroup) {
            this.viewGroup = viewGroup;
        }

        public T getViewGroup() {
            return viewGroup;
        }

        public abstract void select(long id);

        public abstract void deselect(long id);

        public abstract boolean isSelected(long id);

        /**
         * Maps a child view of the list to the item id used by select, deselect and isSelected.
         */
        protected abstract long idForView(View v);
    }

    @Nullable
    private Selector<?> selector;
    private boolean dragSelecting;
    /**
     * The state the current drag applies: true selects and false deselects.
     */
    private boolean dragSelectValue;
    private final GestureDetector gestureDetector;

    public MultiSelectViewGroup(Context context) {
        this(context, null);
    }

    public MultiSelectViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                View child = findItemView(e);
                if (selector != null && child != null) {
                    long id = selector.idForView(child);
                    dragSelectValue = !selector.isSelected(id);
                    apply(id);
                    dragSelecting = true;
                }
            }
        });
    }

    public void setSelector(@Nullable Selector<?> selector) {
        this.selector = selector;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (selector == null) {
            return super.onInterceptTouchEvent(ev);
        }
        // The detector is also fed here because, before interception, events reach only this
        // method; this is where a long press on a list item is seen.
        gestureDetector.onTouchEvent(ev);
        // Once a drag selection has started, later events are taken from the list, and the list
        // receives a cancel.
        boolean intercept = dragSelecting || super.onInterceptTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragSelecting = false;
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (selector == null) {
            return super.onTouchEvent(ev);
        }
        gestureDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragSelecting) {
                    View child = findItemView(ev);
                    if (child != null) {
                        apply(selector.idForView(child));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragSelecting = false;
                return true;
            default:
                return true;
        }
    }

    private void apply(long id) {
        // Only items whose state differs are changed, so passing over the same item twice causes
        // no extra select or deselect calls.
        if (selector.isSelected(id) != dragSelectValue) {
            if (dragSelectValue) {
                selector.select(id);
            } else {
                selector.deselect(id);
            }
        }
    }

    @Nullable
    private View findItemView(MotionEvent e) {
        ViewGroup list = selector.getViewGroup();
        // Touch coordinates are relative to this frame; subtracting the list's left and top moves
        // them into the list's space, where its children are positioned.
        float x = e.getX() - list.getLeft();
        float y = e.getY() - list.getTop();
        // Searching from the last child means the one drawn on top wins where children overlap; a
        // touch in a gap between children gives null.
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            View child = list.getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }
}
