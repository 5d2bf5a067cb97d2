/*
 * Condition that gives way to tutorials: it fails while an edit-mode tutorial is pending or any
 * tutorial is showing, and passes otherwise. It keeps no state and ignores events.
 */
package ru.pelraro.logic.plates;

import android.content.Context;

import ru.pelraro.ui.fragments.tutorial.TutorialManager;
import ru.pelraro.ui.presentation.EventsAcceptor;

public class TutorialPlateCondition implements PlateCondition {

    @Override
    public boolean isSatisfied(Context context) {
        TutorialManager tutorialManager = TutorialManager.getInstance(context);
        if (tutorialManager.shouldShowEditModeTutorial()) {
            return false;
        }
        return !tutorialManager.isShowing();
    }

    @Override
    public void onEvent(EventsAcceptor.Event event) {
        //do nothing
    }
}
