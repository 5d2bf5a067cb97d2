/*
 * Implemented by a screen host that hands out its toolbar SlideController and its menu
 * ConditionHost.
 */
package ru.pelraro.ui;

import ru.pelraro.uikit.slide.SlideController;

public interface ActionBarHost {

    SlideController getToolbarController();
    SlideController.ConditionHost getMenuHolder();
}
