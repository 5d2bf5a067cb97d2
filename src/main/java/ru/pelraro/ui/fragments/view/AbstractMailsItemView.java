/*
 * Mail list row that draws a one-pixel divider after its children, along its top or bottom edge.
 * The edge defaults to the bottom and can be changed later, which redraws the row.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Base of a mail list row that draws a one-pixel divider at its top or bottom edge.
 */
public abstract class AbstractMailsItemView extends RelativeLayout {

    public enum DividerAlignment {
        TOP,
        BOTTOM
    }

    private final Paint dividerPaint = new Paint();
    private DividerAlignment dividerAlignment = DividerAlignment.BOTTOM;

    public AbstractMailsItemView(Context context) {
        this(context, null);
    }

    public AbstractMailsItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractMailsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dividerPaint.setColor(0x1F000000);
        setWillNotDraw(false);
    }

    public void setDividerAlignment(DividerAlignment dividerAlignment) {
        this.dividerAlignment = dividerAlignment;
        // Redraws at once, so a recycled row never keeps the old edge.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The divider is drawn after the children, so it lies on top of them.
        super.dispatchDraw(canvas);
        // For a 100-pixel-high row at the bottom, the divider covers y 99 to 100, the last pixel
        // row inside the view.
        float y = dividerAlignment == DividerAlignment.TOP ? 0 : getHeight() - 1;
        canvas.drawRect(0, y, getWidth(), y + 1, dividerPaint);
    }
}
