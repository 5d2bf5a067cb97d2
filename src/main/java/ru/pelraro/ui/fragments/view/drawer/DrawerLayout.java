/*
 * Subclasses the support library DrawerLayout under the same simple name without changing
 * behaviour; every constructor forwards its arguments unchanged.
 */
package ru.pelraro.ui.fragments.view.drawer;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's drawer layout: the support library's drawer layout, for subclasses to extend.
 */
public class DrawerLayout extends android.support.v4.widget.DrawerLayout {

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
