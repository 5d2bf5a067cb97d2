/*
 * Keeps the mail list clear of the mass-operations toolbar. Through the base class the content
 * view depends on snack bars, and it also depends on the toolbar. When the toolbar moves, the
 * content view's first child gets bottom padding equal to how far the toolbar overlaps it, minus
 * the toolbar shadow length and never below zero. For snack bar dependencies only the positioner
 * runs, which may translate the mail snack bar; the list itself is never moved.
 */
package ru.pelraro.ui.fragments.view.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.ui.MassOperationsToolBar;

public class MailsListBehavior extends BaseTwoSnackBarsBehavior {
	
	/**
	 * Shadow length in pixels, read once from a dimension resource in the constructor.
	 */
	private final int shadowLength;

	@Override
	public boolean layoutDependsOn(CoordinatorLayout parent, View contentView, View dependency) {
		return dependsOnToolBar(parent, (ViewGroup) contentView, dependency);
	}

	@Override
	public boolean onDependentViewChanged(CoordinatorLayout parent, View contentView, View dependency) {
		return updateDependent(parent, (ViewGroup) contentView, dependency);
	}

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
    	removeDependent(parent, (ViewGroup) child, dependency);
    }
    
    public MailsListBehavior(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	shadowLength = context.getResources().getDimensionPixelOffset(R.dimen.massive_toolbar_shadow_length);
	}
	
    public boolean dependsOnToolBar(CoordinatorLayout parent, ViewGroup contentView, View dependency) {
		return super.layoutDependsOn(parent, contentView, dependency) || dependency instanceof MassOperationsToolBar;
	}
    
    public boolean updateDependent(CoordinatorLayout parent, ViewGroup contentView, View dependency) {
    	if (dependency instanceof MassOperationsToolBar) {
    		// The content view's first child is taken to be the scrolling list; it is padded
    		// rather than moved.
    		View scroller = contentView.getChildAt(0);
    		// Example: scroller bottom 1000, toolbar top 880 and shadow 8 give padding 1000 - 880
    		// - 8 = 112; a toolbar top at 992 or lower gives 0.
    		scroller.setPadding(scroller.getPaddingLeft(), scroller.getPaddingTop(), scroller.getPaddingRight(), Math.max(0, scroller.getBottom() - (int)dependency.getY() - shadowLength));
    	} else {
    		// The offset is not used; only the positioner's changes to the mail snack bar's
    		// translation take effect, and true is still returned.
    		positioner.computeTranslationY(dependency);
    	}
    	return true;
    }
    
    public void removeDependent(CoordinatorLayout parent, ViewGroup child, View dependency) {
    	// Nothing here resets the padding set for the toolbar, so after the toolbar is removed the
    	// padding stays as last computed.
    	positioner.computeTranslationY(dependency);
    }
}
