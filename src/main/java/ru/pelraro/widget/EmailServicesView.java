/*
 * Lists items vertically. Once setAvailableHeight gets a positive value, the view measures itself
 * with an AT_MOST spec of that height, so it shrinks to its content but never grows past the
 * limit; zero or less keeps the parent's spec.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The list of mail services to log in with; it is never taller than the height it is given.
 */
public class EmailServicesView extends RecyclerView {

    private int availableHeight;

    public EmailServicesView(Context context) {
        this(context, null);
    }

    public EmailServicesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public void setAvailableHeight(int availableHeight) {
        this.availableHeight = availableHeight;
        // requestLayout makes the new limit apply on the next measure pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (availableHeight > 0) {
            // This replaces the parent's spec entirely. For example, a parent spec of EXACTLY 800
            // with a limit of 500 becomes at most 500.
            heightSpec = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
