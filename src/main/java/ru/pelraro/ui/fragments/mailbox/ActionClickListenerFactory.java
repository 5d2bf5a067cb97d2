/*
 * Implementations build each View.OnClickListener already bound to a mail id, so the item view
 * only attaches it; the two mark variants also carry the MarkOperation to apply.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.view.View;

import ru.pelraro.logic.cmd.MarkOperation;

/**
 * Gives the list items the click listeners of their quick actions, each bound to one mail id.
 */
public interface ActionClickListenerFactory {

    View.OnClickListener getMarkClickListener(MarkOperation operation, String mailId);

    View.OnClickListener getMarkAllClickListener(MarkOperation operation, String mailId);

    View.OnClickListener getActionSelectionClickListener(String mailId);

    View.OnClickListener getFlagClickListener(String mailId);

    View.OnClickListener getSecondaryClickListener(String mailId);

    View.OnClickListener getFolderActionClickListener(String mailId);

    View.OnClickListener getArchiveClickListener(String mailId);
}
