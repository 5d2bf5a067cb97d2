/*
 * Describes a plate shown in the message list. It carries its type, texts, icon and placement,
 * plus the list of conditions that decides whether it may show. It also carries the pending
 * actions its buttons trigger and the event handling it inherits from EventsAcceptor.
 */
package ru.pelraro.ui.presentation;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import java.util.Collection;
import java.util.List;

import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.logic.plates.CustomPlateInfo;
import ru.pelraro.logic.plates.PlateCondition;
import ru.pelraro.logic.plates.PlateType;
import ru.pelraro.ui.fragments.adapter.PlatePendingAction;

public interface Plate extends EventsAcceptor {
    /**
     * Decides whether the presenter shows the plate as a popup or as a list header.
     */
    enum Location {
        MESSAGE_LIST_POPUP,
        MESSAGE_LIST_HEADER;
    }

    boolean isAvailable();

    @NonNull
    PlateType getType();

    @NonNull
    String getName();

    @Nullable
    String getSource();

    @NonNull
    String getPrefKey();

    /**
     * The presenter shows a plate only when every condition here is satisfied, and it may append
     * default conditions through setItems.
     */
    @NonNull
    List<PlateCondition> getItems();

    void setItems(Collection<? extends PlateCondition> items);

    @NonNull
    String getTitle(Context context);

    @NonNull
    String getDescription(Context context);

    @NonNull
    String getActionText(Context context);

    @StringRes
    int getActionLabelRes();

    @StringRes
    int getDismissLabelRes();

    @Nullable
    String getAnalyticsPrefix();

    @DrawableRes
    int getIconRes();

    @Nullable
    String getIconUrl();

    @Nullable
    CustomPlateInfo getCustomInfo();

    @NonNull
    Location getLocation();

    /**
     * Builds the PlateViewModel that the presenter hands to the view.
     */
    @NonNull
    PlateFactory getViewModelFactory();

    @NonNull
    List<String> getTagNames();

    @NonNull
    List<AdsStatistic> getAdsStatistics();

    boolean isPrimaryActionAvailable();

    boolean isSecondaryActionAvailable();

    PlatePendingAction getPrimaryAction();

    PlatePendingAction getSecondaryAction();

    PlatePendingAction getSkipAction();

    /**
     * The presenter calls this when the plate is picked for display, and again after a button
     * action completes it.
     */
    void markAsHandled();

    // region callbacks
    interface PlateCallback {
        /**
         * Receives the pending action of the pressed button together with its plate.
         */
        void onPlateAction(Plate plate, PlatePendingAction action);
    }
    // endregion
}
