/*
 * Sends the code for a pending account deletion and returns the reply's token and phone as a
 * Result, typed as Object for callers. Params take the login and timestamp from the mailbox
 * context and add reg_token and code as POST fields. ConfirmDeleteAccountCommand runs the same
 * request under a different name.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Confirms the deletion of the account with the code sent to its phone: POST
 * api/v1/user/remove/confirm with reg_token (the token of the code request) and code, answered with
 * {"status": 200, "body": {"token", "phone"}}.
 */
@ParamNames(names = {"api", "v1", "user", "remove", "confirm"})
@LogConfig(logLevel = Level.D, logTag = "DeleteAccountConfirmCommand")
public class DeleteAccountConfirmCommand extends PostServerRequest<DeleteAccountConfirmCommand.Params, Object> {

    public DeleteAccountConfirmCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        try {
            // A reply without a body object throws JSONException here and ends up as a
            // PostExecuteException.
            JSONObject body = new JSONObject(response.getBodyAsString()).getJSONObject("body");
            // token is required: getString throws when it is absent, and the catch turns that into
            // a PostExecuteException. phone is optional and becomes an empty string when absent.
            return new Result(body.getString("token"), body.optString("phone"));
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Params extends ServerCommandEmailParams {
        @Param(method = HttpMethod.POST, name = "reg_token")
        private final String regToken;
        @Param(method = HttpMethod.POST, name = "code")
        private final String code;

        public Params(MailboxContext mailboxContext, String regToken, String code) {
            super(MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
            this.regToken = regToken;
            this.code = code;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Params that = (Params) o;
            // A null token or code compares through String.valueOf; both must match, along with
            // the base fields.
            return super.equals(o) && String.valueOf(regToken).equals(String.valueOf(that.regToken))
                    && String.valueOf(code).equals(String.valueOf(that.code));
        }

        @Override
        public int hashCode() {
            // Combines base, token and code in the order equals checks them.
            return 31 * (31 * super.hashCode() + String.valueOf(regToken).hashCode()) + String.valueOf(code).hashCode();
        }
    }

    // Holds the two reply values unchanged; when built by onPostExecuteRequest, phone may be empty
    // but is never null.
    public static class Result {
        private final String token;
        private final String phone;

        public Result(String token, String phone) {
            this.token = token;
            this.phone = phone;
        }

        public String getToken() {
            return token;
        }

        public String getPhone() {
            return phone;
        }
    }
}
