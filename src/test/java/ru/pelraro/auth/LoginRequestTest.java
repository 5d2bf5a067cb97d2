package ru.pelraro.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.pelraro.StandInServer;
import ru.pelraro.TestApplication;
import ru.pelraro.TestArbiter;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.auth.request.AuthorizeRequestCommand;
import ru.pelraro.auth.request.DefaultAuthRequest;
import ru.pelraro.data.cmd.server.AuthCommandStatus;
import ru.pelraro.mailbox.cmd.CommandStatus;

/**
 * Logging in with the own service's password, as the login screen sends it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class LoginRequestTest {

    @Rule
    public StandInServer server = new StandInServer("auth");

    private TestApplication app;
    private RequestArbiter arbiter;

    @Before
    public void setUp() {
        app = (TestApplication) RuntimeEnvironment.getApplication();
        arbiter = TestArbiter.create(app);
        server.pointAppAt(app);
    }

    @Test
    public void theRightPasswordGetsATokenPair() throws Exception {
        CommandStatus<?> status = login("alice@example.com", "alice-pass");

        assertTrue(String.valueOf(status), status instanceof CommandStatus.OK);
        AuthorizeRequestCommand.TokenResult tokens = (AuthorizeRequestCommand.TokenResult) status.getData();
        assertNotNull(tokens.getAccessToken());
        assertNotNull(tokens.getRefreshToken());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        assertEquals(AuthCommandStatus.ERROR_INVALID_LOGIN.class, login("alice@example.com", "bob-pass").getClass());
    }

    private CommandStatus<?> login(String login, String password) throws Exception {
        DefaultAuthRequest request = new DefaultAuthRequest(app, AuthorizeRequestCommand.createAuthHostProvider(app), login, password);
        return (CommandStatus<?>) request.execute(arbiter).get(30, TimeUnit.SECONDS);
    }
}
