package ru.pelraro.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.StandInServer;
import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.auth.request.AuthorizeRequestCommand;
import ru.pelraro.auth.request.AuthorizeSecStepRequest;
import ru.pelraro.auth.request.DefaultAuthRequest;
import ru.pelraro.data.cmd.server.AuthCommandStatus;
import ru.pelraro.mailbox.cmd.CommandStatus;

/**
 * Logging in with the own service's password and, where the account asks for it, the second step by code, as
 * the login screen sends them, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRequestTest {

    @Rule
    public StandInServer server = new StandInServer("auth");

    private MailApplication app;
    private RequestArbiter arbiter;

    @Before
    public void setUp() {
        app = (MailApplication) RuntimeEnvironment.getApplication();
        arbiter = RequestArbiter.getInstance(app);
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

    @Test
    public void anAccountWithASecondStepLogsInWithItsCode() throws Exception {
        CommandStatus<?> first = login("dave@example.org", "dave-pass");
        assertEquals(AuthCommandStatus.MAIL_SECOND_STEP_REQUIRED.class, first.getClass());
        String token = ((AuthCommandStatus.MAIL_SECOND_STEP_REQUIRED) first).getData().getToken();

        assertEquals(AuthCommandStatus.ERROR_INVALID_LOGIN.class, secondStep(token, "0000").getClass());
        String next = ((AuthCommandStatus.MAIL_SECOND_STEP_REQUIRED) login("dave@example.org", "dave-pass")).getData().getToken();
        assertTrue(secondStep(next, "4711") instanceof CommandStatus.OK);
    }

    private CommandStatus<?> secondStep(String token, String code) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("code", code);
        return (CommandStatus<?>) new AuthorizeSecStepRequest(app, "dave@example.org", params,
                AuthorizeRequestCommand.createAuthHostProvider(app)).execute(arbiter).get(30, TimeUnit.SECONDS);
    }

    private CommandStatus<?> login(String login, String password) throws Exception {
        DefaultAuthRequest request = new DefaultAuthRequest(app, AuthorizeRequestCommand.createAuthHostProvider(app), login, password);
        return (CommandStatus<?>) request.execute(arbiter).get(30, TimeUnit.SECONDS);
    }
}
