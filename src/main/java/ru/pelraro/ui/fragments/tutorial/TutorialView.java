/*
 * Splits tutorial handling into the presenter side, driven by the host, and the display operations
 * the presenter calls.
 */
package ru.pelraro.ui.fragments.tutorial;

import android.os.Bundle;

public interface TutorialView {
    void reset();
    void show();
    void onEditModeChanged();
    void restoreState(Bundle savedInstanceState);

    interface TutorialViewCallbacks {
        void showDesign(TutorialDesignType designType);

        void showEditModeTutorial(TutorialManager.EditModeTutorialType type);

        void setQuickActionsVisible(boolean visible);

        void showEditModeHint(TutorialManager.EditModeTutorialType type);

        /**
         * The presenter uses this to keep the edit-mode tutorial showing once it is visible.
         */
        boolean isTutorialVisible();

        void showSlideTutorial();

        void hideTutorial();

        void showListTutorial();

        void hideEditTutorial();

        void dismissTutorial();
    }
}
