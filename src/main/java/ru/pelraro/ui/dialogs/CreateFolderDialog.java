/*
 * Gives FolderNameDialog a progress dialog that creates a new folder of the account with the typed
 * name. The account name comes from the arguments.
 */
package ru.pelraro.ui.dialogs;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;

/**
 * Creates a folder of the account under the name typed.
 */
public class CreateFolderDialog extends FolderNameDialog {

    public static CreateFolderDialog newInstance(String accountName, List<MailBoxFolder> folders) {
        CreateFolderDialog dialog = new CreateFolderDialog();
        android.os.Bundle args = createArguments(R.string.create_folder_title, folders);
        args.putString("account_name", accountName);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected ActionResultDialog createProgress(String name) {
        // Only the name and the account name are set on the new folder before it is handed on.
        MailBoxFolder folder = new MailBoxFolder();
        folder.setName(name);
        folder.setAccountName(getArguments().getString("account_name"));
        return CreateFolderProgress.create(folder);
    }
}
