/*
 * Keys into FontTextView.getTypeface's cache; only FONT_ROBOTO_MEDIUM picks a different family
 * there.
 */
package ru.pelraro.uikit.view;

/**
 * Names of the fonts the text views can take.
 */
public final class Fonts {

    public static final String ROBOTO_REGULAR_TTF = "Roboto-Regular.ttf";
    public static final String FONT_ROBOTO_MEDIUM = "Roboto-Medium.ttf";

    private Fonts() {
    }
}
