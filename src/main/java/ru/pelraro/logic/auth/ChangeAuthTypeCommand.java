/*
 * Posts the wanted auth type, authorized through the TORNADO_MPOP api type. Params carry the type
 * twice: as the enum, kept for the result, and as its lowercased name, sent as the form field. A
 * reply that is not JSON fails the command with PostExecuteException.
 */
package ru.pelraro.logic.auth;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.auth.request.AuthType;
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
 * Sets how the account confirms its logins: POST api/v1/user/edit with auth_type=password|sms.
 * The result is the type the reply's body names, or, when the body names none, the type the
 * server accepted.
 */
@ParamNames(names = {"api", "v1", "user", "edit"})
@LogConfig(logLevel = Level.D, logTag = "ChangeAuthTypeCommand")
public class ChangeAuthTypeCommand extends PostServerRequest<ChangeAuthTypeCommand.Params, AuthType> {

    public ChangeAuthTypeCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected AuthType onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        try {
            // optJSONObject gives null when the reply has no body object, and that case falls back
            // to the requested type.
            JSONObject body = new JSONObject(response.getBodyAsString()).optJSONObject("body");
            if (body != null && body.has("auth_type")) {
                return AuthType.fromName(body.optString("auth_type"));
            }
            return getParams().authType;
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Params extends ServerCommandEmailParams {

        /**
         * Kept for the fallback result; it is not sent itself.
         */
        private final AuthType authType;

        @Param(method = HttpMethod.POST, name = "auth_type")
        private final String authTypeName;

        public Params(String login, AuthType authType) {
            super(login, null);
            this.authType = authType;
            // The enum name is lowercased for the form field.
            this.authTypeName = authType.name().toLowerCase();
        }

        @Override
        public boolean equals(Object o) {
            // Params with the same base fields but a different type are unequal, which matches
            // hashCode below.
            return super.equals(o) && authType == ((Params) o).authType;
        }

        @Override
        public int hashCode() {
            // Mixes the type into the base hash with the usual 31 multiplier, so equal params hash
            // alike.
            return 31 * super.hashCode() + authType.hashCode();
        }
    }
}
