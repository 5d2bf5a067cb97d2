/*
 * Moves the coordinated view itself by the positioner's offset whenever a snack bar dependency
 * changes or is removed. The offset is never positive, so the view only rises above the bars or
 * goes back to rest.
 */
package ru.pelraro.ui.fragments.view.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

public class FloatingBtnDefaultBehavior extends BaseTwoSnackBarsBehavior<View> {

    public FloatingBtnDefaultBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        child.setTranslationY(positioner.computeTranslationY(dependency));
        // Returning true tells CoordinatorLayout the child was repositioned.
        return true;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
        // Removal runs the same computation, so the view settles wherever the remaining bars leave
        // it.
        child.setTranslationY(positioner.computeTranslationY(dependency));
    }

}
