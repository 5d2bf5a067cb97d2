/*
 * Immutable pairing of an advertising banner with an adapter ActionType. Both are set once in the
 * constructor and only read through getters.
 */
package ru.pelraro.logic.content;

import ru.pelraro.ui.fragments.adapter.ActionType;

public class BannerAction {

    private final AdvertisingBannerInfo banner;
    private final ActionType actionType;

    public BannerAction(AdvertisingBannerInfo banner, ActionType actionType) {
        this.banner = banner;
        this.actionType = actionType;
    }

    public AdvertisingBannerInfo getBanner() {
        return banner;
    }

    public ActionType getActionType() {
        return actionType;
    }
}
