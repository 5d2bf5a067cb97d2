/*
 * Places children left to right and starts a new line when the next one would not fit; measuring
 * and layout apply the same rule. setHeader keeps the label first and the extra view last, and
 * addView puts appended children just before extra so extra stays at the end. clear removes every
 * child except those two. Children carry MarginLayoutParams, whose margins count toward each
 * child's size.
 */
package ru.pelraro.view.letterview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A block of addresses that flow in lines like words: first the header label, then the address
 * views, then the header's extra view. clear() removes the addresses and keeps the header.
 */
public class LetterView extends ViewGroup {

    private View label;
    private View extra;

    public LetterView(Context context) {
        super(context);
    }

    public LetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Removes the previous header views, then adds label at index 0 and extra at the end. Both
     * must be non-null, because ViewGroup rejects a null child.
     */
    public void setHeader(View label, View extra) {
        if (this.label != null) {
            removeView(this.label);
        }
        if (this.extra != null) {
            removeView(this.extra);
        }
        this.label = label;
        this.extra = null;
        super.addView(label, 0, generateDefaultLayoutParams());
        super.addView(extra, -1, generateDefaultLayoutParams());
        this.extra = extra;
    }

    /**
     * Address views go after those already shown and before the header's extra view.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Only appended children, those with a negative index, are moved, and an explicit index is
        // honoured. For example, with children label, a, extra, adding b with index -1 gives index
        // 2, which yields label, a, b, extra.
        if (extra != null && child != extra && index < 0) {
            index = indexOfChild(extra);
        }
        super.addView(child, index, params);
    }

    public void clear() {
        // Walks backwards so that removing the child at i does not shift the children not yet
        // visited.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != label && child != extra) {
                removeViewAt(i);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // maxWidth is the width available to children inside the padding.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With an unspecified width there is no limit, so every child stays on one line.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // measureChildWithMargins casts the params to MarginLayoutParams, which
            // checkLayoutParams and generateLayoutParams guarantee.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A line breaks only when it already holds a child, so a child wider than maxWidth
            // gets a line of its own instead of an empty line before it. For example, with
            // maxWidth 100 and widths 60 then 50, 60 fits, but 110 exceeds 100 and starts a second
            // line.
            if (!unbounded && lineWidth > 0 && lineWidth + childWidth > maxWidth) {
                height += lineHeight;
                usedWidth = Math.max(usedWidth, lineWidth);
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        // Adds the last line, which the loop never closes.
        height += lineHeight;
        usedWidth = Math.max(usedWidth, lineWidth);
        // resolveSize fits the wanted size to the parent's spec: capped under AT_MOST and replaced
        // under EXACTLY.
        setMeasuredDimension(
                resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // r - l is the view's own width, so maxRight is in the view's own coordinates.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The same break rule as in onMeasure, shifted by the left padding. Because x starts
            // at paddingLeft, the test x + childWidth > width - paddingRight equals lineWidth +
            // childWidth > maxWidth, so lines break at the same children.
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            // Margins offset the child inside its slot, and the slot's full width, margins
            // included, advances x.
            int left = x + lp.leftMargin;
            int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Params of another type are converted by generateLayoutParams(p) when a child is added,
        // so the MarginLayoutParams casts in measure and layout hold.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Copying a MarginLayoutParams keeps its margins; plain params get zero margins.
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }
}
