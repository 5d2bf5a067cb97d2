/*
 * Fetches the signed-in user's profile and returns it as an immutable UserData. Params is built
 * from a MailboxContext: the login and server API go to the base params, and the context is kept
 * for callers to read back. onPostExecuteRequest reads the reply's body object. Only email is
 * mandatory, and every other field falls back to a default.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Loads the user's data: GET api/v1/user, answered with {"status": 200, "body": {"email",
 * "login", "firstname", "lastname", "nick", "avatar", "gender", "phone", "meta_threads"}}; only
 * email is required (login defaults to it, meta_threads to false, the rest to empty).
 */
@ParamNames(names = {"api", "v1", "user"})
@LogConfig(logLevel = Level.D, logTag = "GetUserDataCommand")
public class GetUserDataCommand extends GetServerRequest {

    public GetUserDataCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        try {
            // A reply without a "body" object throws JSONException, which is turned into
            // PostExecuteException.
            JSONObject body = new JSONObject(response.getBodyAsString()).getJSONObject("body");
            // This is the only required field: a missing email fails the whole parse.
            String email = body.getString("email");
            // optString yields "" for absent keys, and login falls back to the email. For example,
            // {"email":"a@b"} gives login "a@b", email "a@b", empty names, nick, avatar, gender
            // and phone, and meta threads off.
            return new UserData(body.optString("login", email), email, body.optString("firstname"),
                    body.optString("lastname"), body.optString("nick"), body.optString("avatar"),
                    body.optString("gender"), body.optString("phone"), body.optBoolean("meta_threads", false));
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Params extends ServerCommandEmailParams {
        private final MailboxContext mailboxContext;

        public Params(MailboxContext mailboxContext) {
            super(MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
            this.mailboxContext = mailboxContext;
        }

        public MailboxContext getMailboxContext() {
            return mailboxContext;
        }
    }

    // An immutable snapshot of the profile; every field is fixed at construction.
    public static class UserData {
        private final String login;
        private final String email;
        private final String firstName;
        private final String lastName;
        private final String nick;
        private final String avatarUrl;
        private final String gender;
        private final String phone;
        private final boolean metaThreadsEnabled;

        public UserData(String login, String email, String firstName, String lastName, String nick, String avatarUrl,
                        String gender, String phone, boolean metaThreadsEnabled) {
            this.login = login;
            this.email = email;
            this.firstName = firstName;
            this.lastName = lastName;
            this.nick = nick;
            this.avatarUrl = avatarUrl;
            this.gender = gender;
            this.phone = phone;
            this.metaThreadsEnabled = metaThreadsEnabled;
        }

        public String getLogin() {
            return login;
        }

        public String getEmail() {
            return email;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getNick() {
            return nick;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getGender() {
            return gender;
        }

        public String getPhone() {
            return phone;
        }

        public boolean isMetaThreadsEnabled() {
            return metaThreadsEnabled;
        }
    }
}
