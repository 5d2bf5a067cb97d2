package ru.pelraro.uikit.view;

/**
 * A drawable whose bitmap may be recycled once no view shows it and no cache holds it.
 */
public interface RecyclableDrawable {

    void setIsDisplayed(boolean isDisplayed);

    void setIsCached(boolean isCached);

    boolean canBeReused();
}
