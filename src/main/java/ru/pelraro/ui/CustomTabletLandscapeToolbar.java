package ru.pelraro.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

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
}
