/*
 * Makes a coordinated view depend on snack bars and records each platform Snackbar layout or mail
 * snack bar it meets in a shared SnackBarPositioner. CoordinatorLayout asks layoutDependsOn about
 * its siblings, and the subclasses then read their vertical offset from the positioner.
 */
package ru.pelraro.ui.fragments.view.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;

import ru.pelraro.ui.fragments.view.MailSnackBarLayout;

public class BaseTwoSnackBarsBehavior<T extends View> extends CoordinatorLayout.Behavior<T> {

    /**
     * One positioner for each behavior instance, and each setter overwrites the last one, so the
     * offsets use the last bar of each kind that layoutDependsOn saw.
     */
    protected SnackBarPositioner positioner = new SnackBarPositioner();

    public BaseTwoSnackBarsBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, T child, View dependency) {
        boolean isMailSnackbar = dependency instanceof MailSnackBarLayout;
        if (isMailSnackbar) {
            positioner.setMailSnackBar((MailSnackBarLayout) dependency);
        } else if (dependency instanceof Snackbar.SnackbarLayout) {
            positioner.setSnackBar((Snackbar.SnackbarLayout) dependency);
        }
        // Any other sibling is not a dependency here, so only these two kinds trigger the
        // subclasses' change and removal callbacks.
        return dependency instanceof Snackbar.SnackbarLayout || isMailSnackbar;
    }

}
