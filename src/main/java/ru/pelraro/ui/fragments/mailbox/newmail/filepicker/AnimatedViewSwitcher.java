/*
 * FrameLayout that shows one child at a time and hides the rest with GONE. currentIndex tracks the
 * shown child. Each switch goes through setCurrentIndex, which wraps out-of-range indexes and
 * keeps focus inside the switcher, and then through updateChildVisibility, which starts the enter
 * and exit animators for each index. Adding and removing children adjusts currentIndex so the same
 * or nearest child stays shown, and the index survives a save and restore unless keepIndexOnSave
 * is cleared.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.util.SparseArrayCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AnimatedViewSwitcher extends FrameLayout {

    private SparseArrayCompat<Animator> enterAnimators = new SparseArrayCompat<Animator>(2);
    private SparseArrayCompat<Animator> exitAnimators = new SparseArrayCompat<Animator>(2);

    private int currentIndex;
    /**
     * Starts true so the first child shown is not animated. It is cleared after each switch and
     * set again when all children are removed.
     */
    private boolean suppressAnimation = true;
    private boolean keepIndexOnSave = true;

    public AnimatedViewSwitcher(Context context) {
        this(context, null);
    }

    public AnimatedViewSwitcher(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimatedViewSwitcher(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Measures GONE children too, so the switcher's size does not change as children switch.
        setMeasureAllChildren(true);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Only the first child starts visible, and later ones start hidden.
        if (getChildCount() == 1) {
            child.setVisibility(View.VISIBLE);
        } else {
            child.setVisibility(View.GONE);
        }

        // An insert at or before the shown child shifts currentIndex up so the same child stays
        // shown. An append passes -1 and is skipped.
        if (index >= 0) {
            if (currentIndex >= index) {
                setCurrentIndex(currentIndex + 1);
            }
        }
    }

    public void showNext() {
        suppressAnimation = false;
        setCurrentIndex(currentIndex + 1);
    }

    public void setCurrentIndex(int whichChild) {
        currentIndex = whichChild;
        // Wraps around: with three children, 3 becomes 0 and -1 becomes 2.
        if (whichChild >= getChildCount()) {
            currentIndex = 0;
        } else if (whichChild < 0) {
            currentIndex = getChildCount() - 1;
        }
        // Focus is checked before the visibility change, so focus lost from a hidden child can be
        // moved forward to the newly shown one.
        final boolean hasFocus = getFocusedChild() != null;
        updateChildVisibility(currentIndex);
        if (hasFocus) {
            requestFocus(FOCUS_FORWARD);
        }
    }

    /**
     * With false, the next switch shows its child without the enter and exit animations.
     */
    public void setAnimated(boolean animated) {
        suppressAnimation = !animated;
    }

    public void setKeepIndexOnSave(boolean state) {
        keepIndexOnSave = state;
    }

    public void updateChildVisibility(int index) {
        final int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            final View child = getChildAt(i);
            if (i == index) {
                Animator animator = enterAnimators.get(i);
                // Enter animators play only when not suppressed. Exit animators play only for a
                // child that was visible, so children that are already hidden don't animate.
                if (!suppressAnimation && animator != null) {
                    animator.start();
                }
                suppressAnimation = false;
                child.setVisibility(View.VISIBLE);
            } else {
                Animator animator = exitAnimators.get(i);
                if (animator != null && child.getVisibility() == View.VISIBLE) {
                    animator.start();
                }
                child.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        currentIndex = 0;
        suppressAnimation = true;
    }

    @Override
    public void removeView(View view) {
        final int index = indexOfChild(view);
        if (index >= 0) {
            removeViewAt(index);
        }
    }

    @Override
    public void removeViewAt(int index) {
        super.removeViewAt(index);
        final int nChildren = getChildCount();
        // Removing the last child resets the state, and removing past the end clamps to the new
        // last child. Removing the shown child re-shows the same index, which is now the next
        // child. For example, with three children showing 1, removing 1 shows the former child 2.
        if (nChildren == 0) {
            currentIndex = 0;
            suppressAnimation = true;
        } else if (currentIndex >= nChildren) {
            setCurrentIndex(nChildren - 1);
        } else if (currentIndex == index) {
            setCurrentIndex(currentIndex);
        }
    }

    @Override
    public void removeViewInLayout(View view) {
        // Routed through removeView so removals during a layout pass still fix currentIndex.
        removeView(view);
    }

    @Override
    public void removeViews(int start, int count) {
        super.removeViews(start, count);
        if (getChildCount() == 0) {
            currentIndex = 0;
            suppressAnimation = true;
        } else if (currentIndex >= start && currentIndex < start + count) {
            setCurrentIndex(currentIndex);
        }
    }

    @Override
    public void removeViewsInLayout(int start, int count) {
        removeViews(start, count);
    }

    public void putEnterAnimator(int index, Animator animator) {
        enterAnimators.append(index, animator);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("superState", super.onSaveInstanceState());
        // Saves 0 instead of the current index when keepIndexOnSave is false.
        state.putInt("state", keepIndexOnSave ? currentIndex : 0);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            currentIndex = bundle.getInt("state");
            // Unwraps the parent's state from the bundle before passing it up, and re-applies the
            // saved index.
            state = bundle.getParcelable("superState");
            setCurrentIndex(currentIndex);
        }
        super.onRestoreInstanceState(state);
    }
}
