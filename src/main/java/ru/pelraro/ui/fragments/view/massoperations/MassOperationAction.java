package ru.pelraro.ui.fragments.view.massoperations;

import android.support.annotation.StringRes;

import ru.pelraro.ui.fragments.mailbox.UiRole;

/**
 * Immutable pairing of a UI role with the string resource used as its toolbar title.
 */
public class MassOperationAction {
    private final UiRole role;
    @StringRes
    private final int titleRes;

    MassOperationAction(UiRole role, @StringRes int titleRes) {
        this.role = role;
        this.titleRes = titleRes;
    }

    public UiRole getRole() {
        return role;
    }

    public int getTitleRes() {
        return titleRes;
    }
}
