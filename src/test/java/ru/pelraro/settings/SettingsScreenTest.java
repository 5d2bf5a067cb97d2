/*
 * Checks the settings screen itself after a login in @Before. Its rows must have distinct titles,
 * and rows lead to About and on to the acknowledgements, to the support page in the browser, and
 * to the configuration editor. The editor's list fills after it opens, so every check polls until
 * the list has an adapter with rows. It then checks that a number cleared in its question keeps
 * its old value.
 */
package ru.pelraro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.support.v7.widget.RecyclerView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.my.mail.R;

import ru.pelraro.Screens;
import ru.pelraro.StandInServer;
import ru.pelraro.ui.configuration.ConfigurationSettingsActivity;
import ru.pelraro.ui.fragments.settings.AboutActivity;
import ru.pelraro.ui.fragments.settings.AcknowledgementsActivity;
import ru.pelraro.ui.fragments.settings.SettingsActivity;

/**
 * The settings screen itself: an entry has a title of its own, and the screen leads to About (and from there to
 * the acknowledgements), to the support page in the browser and to the configuration editor, which lists the
 * settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    @Rule
    public StandInServer server = new StandInServer("auth", "mail_api", "new_mail_api", "config_content", "rb");

    private SettingsActivity settings;

    @Before
    public void openSettings() throws Exception {
        server.pointAppAt(RuntimeEnvironment.getApplication());
        settings = SettingsScreen.open("alice@example.com", "alice-pass");
    }

    @Test
    public void everyEntryHasATitleOfItsOwn() {
        // Set.add returns false for a title already seen, which fails the assertion with the row's
        // key and the shared title.
        Set<String> titles = new HashSet<>();
        ListAdapter rows = settings.getListView().getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Every adapter item is cast to Preference, so a row of any other kind would end the
            // test with a cast error.
            Preference entry = (Preference) rows.getItem(i);
            assertTrue(entry.getKey() + " shares its title " + entry.getTitle(), titles.add(entry.getTitle().toString()));
        }
    }

    @Test
    public void aboutAndTheAcknowledgementsOpenFromTheSettings() throws Exception {
        AboutActivity about = SettingsScreen.openRow(settings, "about", AboutActivity.class);
        assertNotNull(Screens.findText(about.findViewById(R.id.toolbar), about.getString(R.string.mapp_set_other_about)));

        // The acknowledgements are the list's last row, under the header and the legal links.
        RecyclerView legal = (RecyclerView) about.findViewById(R.id.legal_information);
        // A RecyclerView only creates views for positions near the visible range, so scrolling to
        // the last position makes its row exist to be found.
        legal.scrollToPosition(legal.getAdapter().getItemCount() - 1);
        // The scrolled rows are laid out on a later pass, so the row is waited for before it is
        // clicked.
        Screens.waitFor(() -> Screens.findText(legal, about.getString(R.string.acknowlegements))).performClick();
        AcknowledgementsActivity acknowledgements = Screens.next(AcknowledgementsActivity.class);
        assertNotNull(Screens.waitFor(() -> Screens.findText(acknowledgements.findViewById(R.id.acknowledgements_list), "OkHttp")));
    }

    @Test
    public void contactSupportOpensTheSupportPageInTheBrowser() throws Exception {
        SettingsScreen.tap(settings, "help_link");

        // Waits until the tap has recorded a started activity in the shadow application.
        Intent page = Screens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(settings.getString(R.string.support_url), page.getDataString());
        // Resolving with MATCH_DEFAULT_ONLY names the activity that would handle the link, which
        // must be in the browser's package and not in the app.
        assertEquals("com.android.browser", settings.getPackageManager()
                .resolveActivity(page, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName);
    }

    @Test
    public void theConfigurationEditorListsItsSettings() throws Exception {
        ConfigurationSettingsActivity editor = SettingsScreen.openRow(settings, "configuration", ConfigurationSettingsActivity.class);
        // The editor fills its list after opening, so the view is accepted only once it is a
        // ListView whose adapter has at least one row.
        ListView settingsList = Screens.waitFor(() -> {
            View list = editor.findViewById(R.id.settings_list);
            return list instanceof ListView && ((ListView) list).getAdapter() != null
                    && ((ListView) list).getAdapter().getCount() > 0 ? (ListView) list : null;
        });
        assertNotNull(SettingsScreen.row(settingsList, "config"));
        // A missing "segment" row makes row return null, and the test then fails with a
        // NullPointerException.
        assertNotNull(SettingsScreen.row(settingsList, "segment").findViewById(R.id.setting_value));
    }

    /**
     * In the configuration editor a number cleared in its question and confirmed keeps the number it had.
     */
    @Test
    public void aNumberClearedInTheConfigurationEditorKeepsItsValue() throws Exception {
        ConfigurationSettingsActivity editor = SettingsScreen.openRow(settings, "configuration", ConfigurationSettingsActivity.class);
        // Clicking the "config" row opens its group, which is what makes the interval row appear.
        Screens.waitFor(() -> editorRow(editor, "config")).performClick();
        View interval = Screens.waitFor(() -> editorRow(editor, "ok_http_ping_interval"));
        String before = ((TextView) interval.findViewById(R.id.setting_value)).getText().toString();

        interval.performClick();
        AlertDialog question = (AlertDialog) Screens.waitFor(ShadowDialog::getLatestDialog);
        // Screens.find takes an EditText from the dialog's view tree, and clearing it leaves an
        // empty number to confirm.
        Screens.find(question.getWindow().getDecorView(), EditText.class).setText("");
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the dialog to close before reading the row.
        Screens.waitFor(() -> !question.isShowing());

        // The row is looked up again because the list may have rebuilt its views after the dialog,
        // leaving the earlier view stale.
        assertEquals(before, ((TextView) editorRow(editor, "ok_http_ping_interval").findViewById(R.id.setting_value)).getText().toString());
    }

    /**
     * The row of the configuration editor's open list that shows this setting, or null.
     */
    private static View editorRow(ConfigurationSettingsActivity editor, String name) {
        ListView list = editor.findViewById(R.id.settings_list);
        // Returns null while the list or its adapter is not there yet, so a waitFor around it
        // keeps polling instead of failing.
        return list == null || list.getAdapter() == null ? null : SettingsScreen.row(list, name);
    }
}
