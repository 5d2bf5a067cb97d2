/*
 * Defines a mailbox plate: it saves and restores state through a Bundle, handles actions on bill
 * data, gives a title and hears when it is shown or hidden, with nested data-source and
 * expand/collapse contracts.
 */
package ru.pelraro.ui.fragments.mailbox.plates;

import android.os.Bundle;

import ru.pelraro.logic.content.MetaMailRuBill;

public interface PlateView {

    void onSaveState(Bundle outState);

    void onRestoreState(Bundle savedInstanceState);

    boolean handleAction(MetaMailRuBill data);

    String getTitle();

    void onShown();

    void onHidden();

    interface PlateDataSource {
        MetaMailRuBill getPlateData();

        String getPlateTitle();
    }

    interface PlateActions {
        void collapse();

        void expand();

        boolean isVisible();

        boolean isExpanded();
    }
}
