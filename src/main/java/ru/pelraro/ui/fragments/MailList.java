/*
 * A RecyclerView with three nullable hooks set from outside: a listener called after every layout
 * pass, a condition read by isSwipeAllowed, and a header view drawn over the rows. The header is
 * never added as a child; dispatchDraw measures, lays out and draws it by hand on every frame, and
 * setting it triggers a redraw.
 */
package ru.pelraro.ui.fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * The mail list: tells when a layout pass is done, lets rows be swiped only while its condition
 * holds, and draws a tutorial header over its top.
 */
public class MailList extends RecyclerView {

    public interface OnLayoutListener {
        void onLayoutCompleted();
    }

    public interface Condition {
        boolean isMet();
    }

    @Nullable
    private OnLayoutListener onLayoutListener;
    @Nullable
    private Condition condition;
    @Nullable
    private View tutorialHeader;

    public MailList(Context context) {
        super(context);
    }

    public MailList(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MailList(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnLayoutListener(@Nullable OnLayoutListener onLayoutListener) {
        this.onLayoutListener = onLayoutListener;
    }

    public void setCondition(@Nullable Condition condition) {
        this.condition = condition;
    }

    /**
     * Whether the rows may be swiped open now.
     */
    public boolean isSwipeAllowed() {
        // With no condition set, swiping is always allowed.
        return condition == null || condition.isMet();
    }

    public void setTutorialHeader(@Nullable View tutorialHeader) {
        this.tutorialHeader = tutorialHeader;
        // Forces a redraw so the header appears or disappears without waiting for another change.
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The listener runs after the super call, so the children are already positioned when it
        // is told.
        super.onLayout(changed, l, t, r, b);
        if (onLayoutListener != null) {
            onLayoutListener.onLayoutCompleted();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The header is drawn after the children so it sits on top of the rows.
        super.dispatchDraw(canvas);
        if (tutorialHeader != null) {
            int width = getWidth();
            // The width is exact and the height unspecified, so the header takes its natural
            // height; for example, a list 1080 px wide gets a header 1080 px wide and as tall as
            // its content needs.
            tutorialHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Placed at the top edge in the list's own coordinates, so the header stays put while
            // the rows scroll under it.
            tutorialHeader.layout(0, 0, width, tutorialHeader.getMeasuredHeight());
            tutorialHeader.draw(canvas);
        }
    }
}
