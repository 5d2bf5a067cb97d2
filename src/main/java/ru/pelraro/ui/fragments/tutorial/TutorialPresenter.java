/*
 * On each show call, decides which tutorial the view should display. The edit-mode tutorial or its
 * hint takes priority, and the quick-actions design is offered only when neither appeared.
 * Eligibility comes from TutorialManager and the EditModeListener, and display commands go to the
 * view callbacks.
 */
package ru.pelraro.ui.fragments.tutorial;

import android.os.Bundle;

import ru.pelraro.ui.fragments.tutorial.editmode.EditModeListener;

public class TutorialPresenter implements TutorialView {
    private final TutorialView.TutorialViewCallbacks view;
    private EditModeListener condition;
    private final TutorialManager manager;
    private TutorialHost host;
    private boolean tutorialShown = false;

    public TutorialPresenter(TutorialView.TutorialViewCallbacks view, EditModeListener condition, TutorialHost host, TutorialManager manager) {
        this.view = view;
        this.condition = condition;
        this.host = host;
        this.manager = manager;
    }

    @Override
    public void reset() {
        this.tutorialShown = false;
        this.condition = null;
    }

    @Override
    public void show() {
        showEditTutorial();
        // tutorialShown is only cleared by reset, so once an edit tutorial or hint has appeared,
        // quick actions stay suppressed until then.
        if (!tutorialShown) {
            showQuickActionsTutorial();
        }
    }

    @Override
    public void onEditModeChanged() {
        switch (manager.getEditModeType()) {
            case LIST:
                view.showListTutorial();
                break;
            case SLIDE:
                view.showSlideTutorial();
                break;
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // A requested tutorial writes the quick-actions flag as true, keeping that tutorial
        // eligible.
        if (host.isTutorialRequested()) {
            manager.setQuickActionsTutorialShown(true);
        }
    }

    private void showEditTutorial() {
        // A tutorial already on screen stays shown even when the manager's thresholds are no
        // longer met.
        if (manager.shouldShowEditModeTutorial() || view.isTutorialVisible()) {
            tutorialShown = true;
            view.showEditModeTutorial(manager.getEditModeType());
            manager.onEditModeTutorialShown();
        } else if (condition.isListTutorialShown() || manager.isShowing()) {
            tutorialShown = true;
            view.showEditModeHint(manager.getEditModeType());
        }
    }

    private void showQuickActionsTutorial() {
        if (manager.shouldShowQuickActionsTutorial()) {
            view.showDesign(manager.getQuickActionsDesign());
        }
    }
}
