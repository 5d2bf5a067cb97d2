/*
 * Logs in from the login screen and checks that the inbox activity that follows shows a known
 * letter from the server, polling because the letters load after the screen opens. The start-up
 * path through the splash is part of the login that Screens performs.
 */
package ru.pelraro.start;

import static org.junit.Assert.assertNotNull;

import android.accounts.AccountManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.Screens;
import ru.pelraro.StandInServer;
import ru.pelraro.ui.SlideStackActivity;

/**
 * The program's start: the splash goes on to the login screen without an account, and after a login there to the
 * mail list of the inbox.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public StandInServer server = new StandInServer("auth", "mail_api", "new_mail_api", "config_content", "rb");

    @Test
    public void aLoginOnTheLoginScreenOpensTheInboxWithItsLetters() throws Exception {
        // Points the app at this test's server before the login uses it.
        server.pointAppAt(RuntimeEnvironment.getApplication());

        SlideStackActivity mailList = Screens.logIn("alice@example.com", "alice-pass");

        // The whole window is searched, so the subject may appear anywhere on the screen.
        assertNotNull(Screens.waitFor(() -> Screens.findText(mailList.getWindow().getDecorView(), "Quarterly report")));
    }
}
