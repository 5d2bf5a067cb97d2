/*
 * Contract between a fines plate and its presenter. The view is told whether fines were found, and
 * the presenter opens links, shows photos and binds a FinesViewModel through attachView.
 */
package ru.pelraro.ui.fragments.mailbox.plates.fines;

import java.util.List;

import ru.pelraro.ui.fragments.mailbox.plates.PlateView;

/**
 * Plate showing fines, with separate loaded and empty outcomes.
 */
public interface FinesViewPresenter extends PlateView {
    void onFinesLoaded();

    void onFinesEmpty();

    interface FinesPresenter extends PlateActions {
        void openUrl(String url);

        /**
         * Photo file paths passed to the presenter as a list.
         */
        void showPhotos(List<String> paths);

        void attachView(FinesViewModel model);
    }
}
