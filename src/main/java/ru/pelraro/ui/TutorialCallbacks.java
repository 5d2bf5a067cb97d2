/*
 * Callbacks through which the edit-mode tutorial asks its activity to show or hide the avatar
 * hint, and reports its start, its finish, a next step and a skipped step.
 */
package ru.pelraro.ui;

import ru.pelraro.ui.fragments.tutorial.AvatarParams;

/**
 * What the activity does for the edit-mode tutorial: shows the avatar hint over the list and
 * takes the hint's clicks (the avatar finishes it, the close button moves past it, a tap outside
 * skips it).
 */
public interface TutorialCallbacks {

    void showAvatar(AvatarParams avatarParams);

    void hideAvatar(AvatarParams avatarParams);

    void onStartTutorial();

    void onFinishTutorial();

    void onNextStep();

    void onSkipStep();
}
