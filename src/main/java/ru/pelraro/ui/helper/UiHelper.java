package ru.pelraro.ui.helper;

/**
 * Held by the letter screen for its view helpers; it offers none of its own yet.
 */
public class UiHelper {
}
