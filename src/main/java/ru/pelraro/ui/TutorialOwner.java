/*
 * One owner from which the list and tutorial fragments fetch both the tutorial presenter and the
 * callbacks that act on the screen.
 */
package ru.pelraro.ui;

import ru.pelraro.ui.fragments.tutorial.editmode.EditModeListener;

/**
 * The activity that owns the edit-mode tutorial: the mail list and the tutorial fragment reach
 * its presenter and callbacks through it.
 */
public interface TutorialOwner {

    EditModeListener getTutorialPresenter();

    TutorialCallbacks getTutorialCallbacks();
}
