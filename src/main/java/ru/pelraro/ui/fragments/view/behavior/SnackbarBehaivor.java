/*
 * Moves a snack bar view along with the mass-operations toolbar. It depends on the toolbar, or on
 * whatever the default Behavior accepts, and on each toolbar change it sets the snack bar's
 * translation from the toolbar's translation, the two heights and the shadow length. In
 * dependsOnToolBar and updateTranslation, the parameter named toolbar holds the coordinated snack
 * bar and contentView holds the dependency.
 */
package ru.pelraro.ui.fragments.view.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.ui.MassOperationsToolBar;

public class SnackbarBehaivor extends CoordinatorLayout.Behavior {
	
	/**
	 * Shadow length in pixels, read once from the same dimension resource the mail list uses.
	 */
	private final int shadowLength;

	@Override
	public boolean layoutDependsOn(CoordinatorLayout parent, View contentView, View dependency) {
		return dependsOnToolBar(parent, (ViewGroup) contentView, dependency);
	}

	@Override
	public boolean onDependentViewChanged(CoordinatorLayout parent, View contentView, View dependency) {
		return updateTranslation(parent, (ViewGroup) contentView, dependency);
	}
	
    public SnackbarBehaivor(Context context) {
    	// Built in code from a context only; no attributes reach the base Behavior.
    	shadowLength = context.getResources().getDimensionPixelOffset(R.dimen.massive_toolbar_shadow_length);
	}
	
    public boolean dependsOnToolBar(CoordinatorLayout parent, ViewGroup toolbar, View contentView) {
		return super.layoutDependsOn(parent, toolbar, contentView) || contentView instanceof MassOperationsToolBar;
	}
    
    public boolean updateTranslation(CoordinatorLayout parent, ViewGroup toolbar, View contentView) {
    	if (contentView instanceof MassOperationsToolBar) {
    		float translationY;
    		if (contentView.getHeight() - toolbar.getHeight() > 0) {
    			// Dependency taller than the child: for a 120px toolbar, 80px child and shadow 8,
    			// a toolbar at 0 gives min(0, 0 - 80 - 8) = -88.
    			translationY = Math.min(0, contentView.getTranslationY() - toolbar.getHeight() - shadowLength);
    		} else {
    			// Child at least as tall: this difference cancels the child's height, leaving
    			// min(0, toolbar translation - toolbar height + shadow); for an 80px toolbar at 0
    			// and shadow 8 that is -72, and here the shadow is added, not subtracted.
    			float heightDiff = toolbar.getHeight() - contentView.getHeight();
    			translationY = Math.min(0, contentView.getTranslationY() - toolbar.getHeight() + heightDiff + shadowLength);
    		}
			toolbar.setTranslationY(translationY);
    	}
    	// Other dependencies leave the translation as it was but still report a change.
    	return true;
    }
}
