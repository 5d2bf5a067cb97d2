/*
 * Computes the vertical offset that views above the snack bars need, from two remembered bars: a
 * platform Snackbar layout and the mail snack bar, both set from the behaviors' layoutDependsOn.
 * computeTranslationY takes whichever dependency moved, and along the way it also translates the
 * mail snack bar relative to a moving Snackbar. A bar counts as present only while it has a
 * parent. The returned offset is never positive.
 */
package ru.pelraro.ui.fragments.view.behavior;

import android.support.design.widget.Snackbar;
import android.view.View;

import ru.pelraro.ui.fragments.view.MailSnackBarLayout;

public class SnackBarPositioner {

    private MailSnackBarLayout mailSnackBar;
    private Snackbar.SnackbarLayout snackBar;

    public void setMailSnackBar(MailSnackBarLayout mailSnackBar) {
        this.mailSnackBar = mailSnackBar;
    }

    public void setSnackBar(Snackbar.SnackbarLayout snackBar) {
        this.snackBar = snackBar;
    }

    // Computes the vertical offset for views above the snack bars and moves the mail snack bar along with a shown Snackbar.
    public float computeTranslationY(View dependency) {
        // Starts from how far the dependency's top sits above its rest: a 100px bar at translation
        // 0 gives -100, one slid out by 60 gives min(0, 60 - 100) = -40, and one fully out gives
        // 0.
        float translation = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        boolean isMailSnackBarChild = dependency instanceof Snackbar.SnackbarLayout;
        if (isMailSnackBarChild && hasMailSnackBar()) {
            // The Snackbar is detached: the mail bar goes back to 0 and the offset is its full
            // height, for example -80 for an 80px mail bar.
            if (dependency.getParent() == null) {
                mailSnackBar.setTranslationY(0);
                return -mailSnackBar.getHeight();
            } else {
                // Pushes the mail bar down by as much as the Snackbar shows, and the offset takes
                // whichever top is higher; a fully shown 100px Snackbar gives mail translation 100
                // and offset min(-100, 100 - 80) = -100.
                mailSnackBar.setTranslationY(-translation);
                translation = Math.min(translation, mailSnackBar.getTranslationY() - mailSnackBar.getHeight());
            }
        } else if (!hasSnackBar() && dependency.getParent() == null) {
            // No attached Snackbar and a detached dependency: views return to rest.
            translation = 0;
        }
        // With an attached Snackbar and a known mail bar, the offset becomes the full Snackbar
        // height when both bars are equally tall or the offset is still shorter than that height;
        // for example, Snackbar 100 with offset -40 gives -100.
        if (hasSnackBar() && mailSnackBar != null && (snackBar.getHeight() == mailSnackBar.getHeight()
                || Math.abs(translation) < snackBar.getHeight())) {
            translation = -snackBar.getHeight();
        }
        // When the Snackbar dependency is fully shown or is attached at translation 0, the mail
        // bar is moved down by its own height.
        if (isMailSnackBarChild && mailSnackBar != null && (Math.abs(translation) == dependency.getHeight()
                || (dependency.getTranslationY() == 0 && dependency.getParent() != null))) {
            mailSnackBar.setTranslationY(mailSnackBar.getHeight());
        }
        return translation;
    }
    
    private boolean hasMailSnackBar() {
        return mailSnackBar != null && mailSnackBar.getParent() != null;
    }
    
    private boolean hasSnackBar() {
        return snackBar != null && snackBar.getParent() != null;
    }

}
