/*
 * Adds, renames and deletes a folder on the settings folders screen. The toolbar and row buttons
 * open dialogs, which SettingsScreen.answer fills in. Each change is awaited in the list, and the
 * added and deleted states are also checked against the server's folder list.
 */
package ru.pelraro.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.my.mail.R;

import ru.pelraro.Screens;
import ru.pelraro.SignedIn;
import ru.pelraro.StandInServer;
import ru.pelraro.ui.fragments.settings.SettingsActivity;
import ru.pelraro.ui.settings.ChooseAccountActivity;
import ru.pelraro.ui.settings.FoldersSettingsActivity;

/**
 * The folders entry of the settings screen: the account's folders as the server has them, and a folder added,
 * renamed and deleted there.
 */
@RunWith(RobolectricTestRunner.class)
public class FoldersSettingsTest {

    @Rule
    public StandInServer server = new StandInServer("auth", "mail_api", "new_mail_api", "config_content", "rb");

    @Test
    public void aFolderAddedRenamedAndDeletedShowsSoInTheList() throws Exception {
        server.pointAppAt(RuntimeEnvironment.getApplication());
        SettingsActivity settings = SettingsScreen.open("alice@example.com", "alice-pass");
        SettingsScreen.tap(settings, "folders");
        Screens.next(ChooseAccountActivity.class);
        FoldersSettingsActivity folders = Screens.next(FoldersSettingsActivity.class);
        ListView list = (ListView) folders.findViewById(R.id.listView);
        // The existing Work row appearing shows that the server's folders have loaded before any
        // change.
        Screens.waitFor(() -> SettingsScreen.row(list, "Work"));

        ((Toolbar) folders.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.toolbar_action_add_folder, 0);
        // The name typed into the add dialog. The next steps follow it as a row and in the
        // server's folder list.
        SettingsScreen.answer("Receipts");
        Screens.waitFor(() -> SettingsScreen.row(list, "Receipts"));
        assertTrue(serverFolders().contains("\"Receipts\""));

        SettingsScreen.row(list, "Receipts").findViewById(R.id.edit).performClick();
        SettingsScreen.answer("Bills");
        // Both conditions are needed, because a rename must replace the row rather than add a
        // second one.
        Screens.waitFor(() -> SettingsScreen.row(list, "Bills") != null && SettingsScreen.row(list, "Receipts") == null);

        SettingsScreen.row(list, "Bills").findViewById(R.id.delete).performClick();
        SettingsScreen.answer(null);
        Screens.waitFor(() -> SettingsScreen.row(list, "Bills") == null);
        // The quoted name is searched in the server's JSON, so the folder is checked as gone on
        // the server as well as in the list.
        assertFalse(serverFolders().contains("\"Bills\""));
    }

    private static String serverFolders() throws Exception {
        // The folder list is fetched with the account's token in the query and no body.
        return SignedIn.call("/api/v1/folders?token=" + SignedIn.token("alice@example.com"), null);
    }
}
