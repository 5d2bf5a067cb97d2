/*
 * Base for action-result dialogs that run as plain fragments without showing a dialog window.
 */
package ru.pelraro.ui.dialogs;

import android.os.Bundle;

abstract class HeadlessDialogFragment extends ActionResultDialog {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowsDialog(false);
    }
}
