/*
 * Reports whether the list-style edit-mode tutorial has already been shown.
 */
package ru.pelraro.ui.fragments.tutorial.editmode;

public interface EditModeListener {
    boolean isListTutorialShown();
}
