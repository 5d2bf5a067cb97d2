/*
 * The edit mode for plain lists such as search results: it keeps the parent's operations and only
 * turns on the undo offer.
 */
package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.ui.dialogs.MoveCompleteDialogAbstractFactory;

/**
 * Edit mode of a plain message list (a folder without threads, a search): operations run on the
 * selected messages and offer an undo.
 */
public class EditModeMailsRegularController extends MailsEditOperationController {

    protected EditModeMailsRegularController(MailsAbstractFragment fragment) {
        super(fragment);
    }

    protected EditModeMailsRegularController(MailsAbstractFragment fragment, MoveCompleteDialogAbstractFactory moveDialogFactory) {
        super(fragment, moveDialogFactory);
    }

    @Override
    protected boolean shouldShowUndo() {
        // Every operation in this mode offers an undo, with no condition checked.
        return true;
    }
}
