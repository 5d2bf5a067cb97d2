package ru.pelraro.ui.fragments.tutorial.editmode;

/**
 * Steps of the edit mode tutorial the user asks for by tapping.
 */
public interface TutorialCallback {
    void onNext();

    void onPrevious();
}
