/*
 * Runs one filter through its whole life in the settings screen: added to move one sender's
 * letters to Work, edited to also mark them read, then removed. After each step, deliverFromBob
 * sends a letter through the server's API under the sender's token. SignedIn.serverLetter then
 * finds it in the folder the server filed it in, so the test checks the server's sorting rather
 * than the app's display. save() and returnTo() hold the order of calls the screens need: wait for
 * the save item, save, wait for finishing, then pause and resume the list screen.
 */
package ru.pelraro.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.my.mail.R;

import ru.pelraro.Screens;
import ru.pelraro.SignedIn;
import ru.pelraro.StandInServer;
import ru.pelraro.ui.NewFilterActivity;
import ru.pelraro.ui.fragments.mailbox.newmail.CompoundLetterView;
import ru.pelraro.ui.fragments.settings.SettingsActivity;
import ru.pelraro.ui.settings.ChooseAccountActivity;
import ru.pelraro.ui.settings.FiltersSettingsActivity;

/**
 * The filters entry of the settings screen: a filter added, edited and removed there, and the server sorting a
 * letter delivered later by it.
 */
@RunWith(RobolectricTestRunner.class)
public class FiltersSettingsTest {

    /**
     * Folder number passed to serverLetter for the Work folder the filter moves letters to. The
     * last step looks in folder 0 instead.
     */
    private static final long WORK = 1;

    @Rule
    public StandInServer server = new StandInServer("auth", "mail_api", "new_mail_api", "config_content", "rb");

    @Test
    public void aFilterAddedEditedAndRemovedSortsTheLettersDeliveredLater() throws Exception {
        server.pointAppAt(RuntimeEnvironment.getApplication());
        SettingsActivity settings = SettingsScreen.open("alice@example.com", "alice-pass");
        SettingsScreen.tap(settings, "filters");
        Screens.next(ChooseAccountActivity.class);
        FiltersSettingsActivity filters = Screens.next(FiltersSettingsActivity.class);
        // The list is awaited because the filters screen may not have it built right away.
        ListView list = Screens.waitFor(() -> (ListView) filters.findViewById(R.id.listView));

        // Added: letters of bob go to Work.
        ((Toolbar) filters.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.toolbar_action_new_filter, 0);
        NewFilterActivity newFilter = Screens.next(NewFilterActivity.class);
        ((CompoundLetterView) newFilter.findViewById(R.id.from)).getInputView().setText("bob@example.com");
        // Opening the move-to chooser and picking "Work" sets the filter's target folder.
        newFilter.findViewById(R.id.moveTo).performClick();
        SettingsScreen.pick("Work");
        save(newFilter);
        returnTo(filters);
        Screens.waitFor(() -> SettingsScreen.row(list, "bob@example.com"));
        deliverFromBob("Sorted");
        // A non-null letter in folder WORK means the server applied the new filter on delivery.
        assertNotNull(SignedIn.serverLetter("alice@example.com", WORK, "Sorted"));

        // Edited: the filter marks them read as well.
        SettingsScreen.row(list, "bob@example.com").findViewById(R.id.edit).performClick();
        NewFilterActivity editFilter = Screens.next(NewFilterActivity.class);
        // The edit screen must show the saved folder before the toggle, or the save could go out
        // with the form not yet filled.
        Screens.waitFor(() -> Screens.findText(editFilter.findViewById(R.id.folder), "Work"));
        editFilter.findViewById(R.id.mark_as_read_container).performClick();
        save(editFilter);
        returnTo(filters);
        // The row's action text must end with the mark-as-read string, so the list reflects the
        // edited filter before the next delivery.
        Screens.waitFor(() -> ((TextView) SettingsScreen.row(list, "bob@example.com").findViewById(R.id.action)).getText().toString()
                .endsWith(filters.getString(R.string.mark_as_read)));
        deliverFromBob("Sorted and read");
        // A false "unread" flag on the server copy means the edited filter marked the letter read
        // on arrival.
        assertFalse(SignedIn.serverLetter("alice@example.com", WORK, "Sorted and read").getJSONObject("flags").getBoolean("unread"));

        // Removed: bob's letters stay in the inbox again.
        SettingsScreen.row(list, "bob@example.com").findViewById(R.id.delete).performClick();
        // The delete confirmation is answered with no text.
        SettingsScreen.answer(null);
        Screens.waitFor(() -> SettingsScreen.row(list, "bob@example.com") == null);
        deliverFromBob("Unsorted");
        assertNotNull(SignedIn.serverLetter("alice@example.com", 0, "Unsorted"));
    }

    /**
     * Taps the save item once the screen enables it; the screen closes when the server has the filter.
     */
    private static void save(NewFilterActivity screen) throws Exception {
        // The save item is tapped only once it is enabled, since a tap on a disabled item would
        // not save.
        Screens.waitFor(() -> shadowOf(screen).getOptionsMenu().findItem(R.id.toolbar_action_save_filter).isEnabled());
        shadowOf(screen).clickMenuItem(R.id.toolbar_action_save_filter);
        Screens.waitFor(screen::isFinishing);
    }

    /**
     * The screen comes to the front again when the one it opened has closed.
     */
    private static void returnTo(Activity screen) {
        // A pause then a resume, through Instrumentation, makes the list screen run its resume
        // work again. idle() then runs what that work posted.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void deliverFromBob(String subject) throws Exception {
        // Sends as the second account, using its token. Form encoding turns '@' into %40 and
        // spaces into '+', so "Sorted and read" arrives whole.
        SignedIn.call("/api/v1/messages/send", "token=" + SignedIn.token("bob@example.com") + "&to="
                + URLEncoder.encode("alice@example.com", "UTF-8") + "&subject=" + URLEncoder.encode(subject, "UTF-8")
                + "&body.text=Hello");
    }
}
