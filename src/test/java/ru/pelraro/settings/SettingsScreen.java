package ru.pelraro.settings;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;
import android.preference.PreferenceActivity;
import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.shadows.ShadowDialog;

import com.my.mail.R;

import ru.pelraro.Screens;
import ru.pelraro.StandInServer;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.fragments.settings.SettingsActivity;

/**
 * The settings screen as a user reaches it (log in, the sidebar's settings button) and its rows.
 */
public final class SettingsScreen {

    private SettingsScreen() {
    }

    /**
     * Logs the user in on the login screen and opens the settings screen from the sidebar.
     */
    static SettingsActivity open(String login, String password) throws Exception {
        return open(Screens.logIn(login, password));
    }

    /**
     * Opens the settings screen from the mail list's sidebar.
     */
    static SettingsActivity open(SlideStackActivity mailList) throws Exception {
        Screens.waitFor(() -> (View) mailList.findViewById(R.id.open_settings_screen_btn)).performClick();
        return Screens.next(SettingsActivity.class);
    }

    /**
     * Taps the row of the preference with this key, as the list shows it.
     */
    static void tap(PreferenceActivity screen, String key) {
        ListView list = screen.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + key + " on " + screen.getClass().getSimpleName());
    }

    /**
     * Taps the row and sets up the screen that the app starts for it.
     */
    static <T extends Activity> T openRow(PreferenceActivity screen, String key, Class<T> type) throws Exception {
        tap(screen, key);
        return Screens.next(type);
    }

    /**
     * The last code the stand-in server sent for this purpose (it writes the codes to its log).
     */
    static String lastCode(StandInServer server, String target) throws Exception {
        return Screens.waitFor(() -> {
            Matcher matcher = Pattern.compile("(?:code|call) for \\S+ \\(" + target + "\\) to \\S+: (\\d+)").matcher(server.log());
            String code = null;
            while (matcher.find()) {
                code = matcher.group(1);
            }
            return code;
        });
    }

    /**
     * Types the text into the question that is open (when given) and taps its positive button.
     */
    static void answer(String text) throws Exception {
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
     * The row of the list that shows this text, or null.
     */
    static View row(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (Screens.findText(row, text) != null) {
                return row;
            }
        }
        return null;
    }

    /**
     * Taps the row of the list that is open (a dialog's list) that shows this text.
     */
    public static void pick(String text) throws Exception {
        AlertDialog dialog = Screens.waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest instanceof AlertDialog && latest.isShowing() ? (AlertDialog) latest : null;
        });
        ListView rows = dialog.getListView();
        int position = Screens.waitFor(() -> {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                if (Screens.findText(rows.getAdapter().getView(i, null, rows), text) != null) {
                    return i;
                }
            }
            return null;
        });
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        ShadowDialog.reset();
    }
}
