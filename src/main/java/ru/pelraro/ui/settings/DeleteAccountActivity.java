/*
 * Sets up a screen from the delete_account_activity layout and, as a FolderLoginListener, shows
 * snackbar messages in that layout's coordinator view.
 */
package ru.pelraro.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.logic.content.SnackbarUpdater;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.fragments.mailbox.FolderLoginListener;
import ru.pelraro.ui.fragments.mailbox.SnackbarMessage;

public class DeleteAccountActivity extends BaseMailActivity implements FolderLoginListener {

    private SnackbarUpdater snackbarUpdater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete_account_activity);
        snackbarUpdater = new SnackbarUpdater((ViewGroup) findViewById(R.id.coordinator_layout), LayoutInflater.from(getHostContext()), getHostContext());
    }

    @Override
    public boolean showSnackbar(SnackbarMessage message) {
        // Unlike AccountPhoneSettingsActivity, which returns false, this returns true after
        // showing the message.
        snackbarUpdater.showMessage(message);
        return true;
    }
}
