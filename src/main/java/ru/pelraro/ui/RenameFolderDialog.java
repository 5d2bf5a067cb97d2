/*
 * A FolderNameDialog set up for one folder: the field starts with its name, the folder is matched
 * by id, and the chosen name goes into a RenameFolderProgress built on a renamed copy.
 */
package ru.pelraro.ui;

import android.os.Bundle;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.ui.dialogs.ActionResultDialog;
import ru.pelraro.ui.dialogs.FolderNameDialog;
import ru.pelraro.ui.dialogs.RenameFolderProgress;

/**
 * Gives a folder a new name.
 */
public class RenameFolderDialog extends FolderNameDialog {

    public static RenameFolderDialog newInstance(MailBoxFolder folder, List<MailBoxFolder> folders) {
        RenameFolderDialog dialog = new RenameFolderDialog();
        Bundle args = createArguments(R.string.rename_folder_title, folders);
        args.putSerializable("extra_folder", folder);
        dialog.setArguments(args);
        return dialog;
    }

    private MailBoxFolder getFolder() {
        return (MailBoxFolder) getArguments().getSerializable("extra_folder");
    }

    @Override
    protected String getInitialName() {
        return getFolder().getName();
    }

    @Override
    protected boolean isSameFolder(MailBoxFolder folder) {
        // Compares ids, not references, because the folder read from the arguments and those in
        // the list may be separate instances.
        return folder.getId().equals(getFolder().getId());
    }

    @Override
    protected ActionResultDialog createProgress(String name) {
        // The copy is what gets renamed, so the folder in the arguments keeps its old name for
        // getInitialName and isSameFolder.
        MailBoxFolder renamed = new MailBoxFolder(getFolder());
        renamed.setName(name);
        return RenameFolderProgress.newInstance(renamed);
    }
}
