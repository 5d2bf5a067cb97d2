package ru.pelraro.uikit.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A thin progress line that runs without a known end while a page loads.
 */
public class IndeterminateProgressBar extends ProgressBar {

    public IndeterminateProgressBar(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
    }

    public IndeterminateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public void setRunning(boolean running) {
        setIndeterminate(running);
    }
}
