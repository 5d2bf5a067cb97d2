/*
 * Serves SlideController as an animator factory that never animates. When asked to animate the
 * slide showing, it hides the toolbar; when asked to animate hiding, it shows it; and it returns
 * no animator in both cases. Each call sets a pending flag that stays set until reset, so callers
 * can tell that a slide change happened.
 */
package ru.pelraro.ui.fragments.view.massoperations;

import android.animation.Animator;
import android.support.annotation.NonNull;

import ru.pelraro.ui.MassOperationsToolBar;
import ru.pelraro.uikit.slide.SlideController;

public class MassOperationsState implements SlideController.AnimatorFactory {

    private final MassOperationsToolBar toolBar;
    private boolean pending;

    public MassOperationsState(@NonNull MassOperationsToolBar toolBar) {
        this.toolBar = toolBar;
    }

    @Override
    public Animator createShowAnimator(int statePosition) {
        toolBar.hide();
        pending = true;
        return SlideController.NO_ANIMATOR;
    }

    @Override
    public Animator createHideAnimator(int statePosition) {
        toolBar.show();
        pending = true;
        return SlideController.NO_ANIMATOR;
    }

    public boolean isPending() {
        return pending;
    }

    public void reset() {
        pending = false;
    }
}
