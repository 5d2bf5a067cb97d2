/*
 * Keeps one panel inside the coordinated content view in step with the snack bars: when a snack
 * bar dependency changes or is removed, the panel with the id given to the constructor gets the
 * positioner's vertical offset, while the content view itself does not move.
 */
package ru.pelraro.ui.fragments.view.behavior;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

public abstract class BaseTwoPanelBehavior extends BaseTwoSnackBarsBehavior<View> {

    private final @IdRes int panelId;
    
    public BaseTwoPanelBehavior(Context context, AttributeSet attrs, @IdRes int panelId) {
        super(context, attrs);
        this.panelId = panelId;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        updatePanelTranslation(child, dependency);
        // Returning true tells CoordinatorLayout that the child's layout changed.
        return true;
    }

    private void updatePanelTranslation(View contentView, View dependency) {
        // The panel is looked up again on each call, so it must be a descendant of the content
        // view with this id at every change.
        View panel = contentView.findViewById(panelId);
        panel.setTranslationY(positioner.computeTranslationY(dependency));
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
        updatePanelTranslation(child, dependency);
    }
}
