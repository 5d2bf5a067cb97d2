/*
 * Callback for the chosen update flow and for its reset.
 */
package ru.pelraro.logic.appupdates;

public interface AppUpdateFlowListener {
    void onFlowSelected(AppUpdateFlowType type);

    void onFlowReset();
}
