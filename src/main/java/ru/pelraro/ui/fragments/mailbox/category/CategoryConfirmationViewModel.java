/*
 * Holds the three texts, the icon drawable resource and the color resource that a category
 * confirmation view shows; it extends Serializable.
 */
package ru.pelraro.ui.fragments.mailbox.category;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;

import java.io.Serializable;

public interface CategoryConfirmationViewModel extends Serializable {

    String getMainText();

    String getConfirmationText();

    String getButtonText();

    @DrawableRes
    int getDrawableResId();

    @ColorRes
    int getColorRes();
}
