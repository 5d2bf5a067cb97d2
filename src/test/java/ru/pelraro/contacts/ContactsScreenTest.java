package ru.pelraro.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.my.mail.R;

import ru.pelraro.RequestedSyncs;
import ru.pelraro.Screens;
import ru.pelraro.StandInServer;
import ru.pelraro.ui.AddressBookActivity;
import ru.pelraro.ui.SelectPhoneActivity;
import ru.pelraro.utils.PhoneFormatter;
import ru.pelraro.ui.SlideStackActivity;

/**
 * The address book as a new user gets to it: logged in on the login screen, a new letter from the mail list, the
 * address book button of its To field. Its contacts come from the contacts' sync that the write screen asks the
 * system for.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsScreenTest {

    /**
     * A new server per test with every host the login, the mail list and the contacts need.
     */
    @Rule
    public StandInServer server = new StandInServer("auth", "mail_api", "new_mail_api", "config_content", "rb",
            "attach", "avatar");

    private SlideStackActivity mailList;

    @Before
    public void logIn() throws Exception {
        // The app must be pointed at the server before logging in, or the login would not reach
        // it.
        server.pointAppAt(RuntimeEnvironment.getApplication());
        mailList = Screens.logIn("alice@example.com", "alice-pass");
    }

    @Test
    public void theAddressBookListsTheAccountsContacts() throws Exception {
        openANewLetter();
        // Its To field's address book button starts the address book.
        Activity book = Screens.start(new Intent(RuntimeEnvironment.getApplication(), AddressBookActivity.class));

        // The decor view covers the whole window, so the search finds the contact wherever the
        // list places it.
        View screen = book.getWindow().getDecorView();
        // A contact that exists only through the sync, so seeing it shows the sync ran.
        Screens.waitFor(() -> Screens.findText(screen, "Carol Outside") != null);
    }

    /**
     * The phone picker of a money transfer lists the contacts that have a phone.
     */
    @Test
    public void thePhonePickerListsTheContactsPhones() throws Exception {
        openANewLetter();
        // A money transfer's contact button starts the phone picker.
        Activity picker = Screens.start(new Intent(RuntimeEnvironment.getApplication(), SelectPhoneActivity.class));

        View screen = picker.getWindow().getDecorView();
        // Carol's phone, as the screen writes phone numbers.
        String phone = PhoneFormatter.format("+10000000003");
        // Carol's phone is compared in the formatted form the screen writes, or the raw number
        // would not match.
        Screens.waitFor(() -> Screens.findText(screen, phone) != null);
    }

    /**
     * The mail list's new letter button; the write screen asks for the contacts' sync as it is made, and the system
     * runs it.
     */
    private void openANewLetter() throws Exception {
        // Presses the mail list's new-letter action; the write screen is started through the
        // application, whose shadow records it.
        shadowOf(mailList).clickMenuItem(R.id.toolbar_action_new);
        // Polls until the write screen's intent is recorded, then starts that activity for real.
        Screens.start(Screens.waitFor(() -> shadowOf(mailList.getApplication()).getNextStartedActivity()));
        // Runs only after the write screen exists, since that screen requests the sync as it is
        // made.
        RequestedSyncs.runPending(RuntimeEnvironment.getApplication());
    }
}
