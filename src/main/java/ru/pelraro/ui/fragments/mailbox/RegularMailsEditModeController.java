/*
 * Edit-mode controller for the regular mail list that uses a wait-for-action dialog on completion
 * and never offers undo.
 */
package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.ui.dialogs.WaitForActionDialogComplereFactory;

public class RegularMailsEditModeController extends EditModeMailsRegularController {

    protected RegularMailsEditModeController(MailsAbstractFragment fragment) {
        super(fragment, new WaitForActionDialogComplereFactory());
    }

    @Override
    protected boolean shouldShowUndo() {
        return false;
    }
}
