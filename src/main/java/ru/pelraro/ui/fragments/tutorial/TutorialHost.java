/*
 * Lets the presenter ask whether a tutorial was explicitly requested.
 */
package ru.pelraro.ui.fragments.tutorial;

public interface TutorialHost {
    boolean isTutorialRequested();
}
