package ru.pelraro.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
        Screens.waitFor(() -> row(list, "Work"));

        ((Toolbar) folders.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.toolbar_action_add_folder, 0);
        answer("Receipts");
        Screens.waitFor(() -> row(list, "Receipts"));
        assertTrue(serverFolders().contains("\"Receipts\""));

        row(list, "Receipts").findViewById(R.id.edit).performClick();
        answer("Bills");
        Screens.waitFor(() -> row(list, "Bills") != null && row(list, "Receipts") == null);

        row(list, "Bills").findViewById(R.id.delete).performClick();
        answer(null);
        Screens.waitFor(() -> row(list, "Bills") == null);
        assertFalse(serverFolders().contains("\"Bills\""));
    }

    /**
     * Types the text into the question that is open (when given) and taps its positive button.
     */
    private static void answer(String text) throws Exception {
        Dialog dialog = Screens.waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            View ok = latest != null && latest.isShowing() ? latest.findViewById(android.R.id.button1) : null;
            return ok != null && ok.isShown() ? latest : null;
        });
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.text)).setText(text);
        }
        dialog.findViewById(android.R.id.button1).performClick();
        ShadowDialog.reset();
    }

    /**
     * The row of the folders list that shows this folder, or null.
     */
    private static View row(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (Screens.findText(row, name) != null) {
                return row;
            }
        }
        return null;
    }

    private static String serverFolders() throws Exception {
        return SignedIn.call("/api/v1/folders?token=" + SignedIn.token("alice@example.com"), null);
    }
}
