/*
 * A CustomToolbar whose only addition is setLandscapeMode, which sets the end content inset so the
 * toolbar's content keeps to the list panel.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.my.mail.R;

/**
 * The toolbar of the screens that show two panels side by side on a tablet in landscape.
 */
public class CustomTabletLandscapeToolbar extends CustomToolbar {

    public CustomTabletLandscapeToolbar(Context context) {
        super(context);
    }

    public CustomTabletLandscapeToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTabletLandscapeToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * In landscape mode the toolbar stands over the list panel only, leaving the letter panel
     * beside it; off (while the list is edited) it spans the screen.
     */
    public void setLandscapeMode(boolean landscapeMode) {
        Configuration configuration = getResources().getConfiguration();
        // Two panels need all three: the mode flag, a smallest width of at least 600dp, and
        // landscape orientation; a phone turned sideways fails the width test.
        boolean twoPanels = landscapeMode && configuration.smallestScreenWidthDp >= 600
                && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        int letterPanelWidth = getResources().getDisplayMetrics().widthPixels
                - getResources().getDimensionPixelSize(R.dimen.two_panel_list_width);
        // Example: a 2560px wide screen and a 1000px list width give an end inset of 1560px; a
        // list wider than the screen clamps to 0. The start inset is kept unchanged.
        setContentInsetsRelative(getContentInsetStart(), twoPanels ? Math.max(0, letterPanelWidth) : 0);
    }
}
