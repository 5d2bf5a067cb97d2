/*
 * Dialog base that fetches the shared data manager when attached to an activity, so subclasses can
 * read it through getDataManager.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;

import ru.pelraro.logic.content.impl.CommonDataManager;

public abstract class DataManagerDialog extends BaseDialogFragment {

    private CommonDataManager dataManager;

    /**
     * Returns null until onAttach has run.
     */
    protected CommonDataManager getDataManager() {
        return dataManager;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        dataManager = CommonDataManager.getInstance(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
