/*
 * Declares the contract between a plate presenter and its view. It covers the view model with its
 * buttons and texts, and the view that shows it as a header or popup or hides it. It also covers
 * the user actions the view reports back and the permission check the presenter relies on.
 * loadPlates starts the flow; onShown and the click methods follow once a plate is on screen.
 */
package ru.pelraro.ui.presentation;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import ru.pelraro.logic.content.Permission;

public interface PlatePresenter {
    // region plate
    interface PlateViewModel {
        // region main
        enum Location {
            HEADER(),
            POPUP();
        }

        enum Alignment {
            LEFT(),
            CENTER(),
            RIGHT()
        }

        interface ButtonModel {
            String getLabel();

            ButtonListener getListener();

            /**
             * Colors are nullable Integer values so that having no color is distinct from every
             * real color value.
             */
            @Nullable
            Integer getTextColor();

            @Nullable
            Integer getBackgroundColor();

            interface ButtonListener {
                /**
                 * Gets the presenter as its argument, so a click can call back into
                 * onActionClicked or the other client actions.
                 */
                void onClick(PlatePresenter presenter);
            }
        }

        interface TextModel {
            String getHint();

            @Nullable
            String getText();

            @Nullable
            Integer getMaxLines();

            @Nullable
            Alignment getAlignment();

            @Nullable
            Integer getTextSize();

            @Nullable
            Integer getTextColor();
        }
        // endregion

        String getTitle();

        @Nullable
        ButtonModel getPrimaryButton();

        @Nullable
        ButtonModel getSecondaryButton();

        @Nullable
        ButtonModel getTertiaryButton();

        @Nullable
        TextModel getHeaderText();

        @Nullable
        TextModel getPopupText();

        @Nullable
        Drawable getBackground();

        @Nullable
        String getBadge();
    }

    /**
     * The presenter calls one show method per display, chosen by the plate's location, and calls
     * hidePlate when a plate is dropped or finished.
     */
    interface PlateView {
        void showHeader(PlateViewModel viewModel);

        void showPopup(PlateViewModel viewModel);

        void hidePlate();
    }
    // endregion

    // region client actions
    void onShown();

    void onPostponeClicked();

    void onActionClicked();

    void onSkipClicked();
    // endregion

    void loadPlates();

    // region PermissionChecker
    interface PermissionChecker {
        boolean isGranted(Permission permission);
    }
    // endregion
}
