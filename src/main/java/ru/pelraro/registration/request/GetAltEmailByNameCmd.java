/*
 * A registration POST request. Params copies the name, login and domain out of AccountData into
 * fields annotated as POST parameters, and onPostExecuteRequest parses the JSON reply into a
 * Result. JSON errors are rethrown as PostExecuteException, so callers get the request's own
 * failure type instead of JSONException.
 */
package ru.pelraro.registration.request;

import android.content.Context;
import android.support.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.auth.request.PostRequest;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.registration.ui.AccountData;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Asks the registration host for free addresses made of the user's name and login. The server
 * answers {"status":"ok","exists":bool,"alternatives":["login@domain", ...]}.
 */
@ParamNames(names = {"api", "v1", "signup", "alternatives"})
@LogConfig(logLevel = Level.V, logTag = "GetAltEmailByNameCmd")
public class GetAltEmailByNameCmd<P extends GetAltEmailByNameCmd.Params> extends PostRequest<P, GetAltEmailByNameCmd.Result> {

    public GetAltEmailByNameCmd(Context context, P params) {
        super(context, params);
    }

    public static class Params {
        @Param(method = HttpMethod.POST, name = "firstname")
        private final String mFirstName;

        @Param(method = HttpMethod.POST, name = "lastname")
        private final String mLastName;

        @Param(method = HttpMethod.POST, name = "login")
        private final String mLogin;

        @Param(method = HttpMethod.POST, name = "domain")
        private final String mDomain;

        @Param(method = HttpMethod.POST, name = "phone_token")
        private final String mPhoneToken;

        public Params(AccountData accountData) {
            // Without a phone token, that field stays null.
            this(accountData, null);
        }

        public Params(AccountData accountData, String phoneToken) {
            mFirstName = accountData.getFirstName();
            mLastName = accountData.getLastName();
            mLogin = accountData.getLogin();
            mDomain = accountData.getDomain();
            // The values are read once here, so later changes to the AccountData do not affect
            // these params.
            mPhoneToken = phoneToken;
        }
    }

    public static class Result {
        private final boolean mEmailExist;
        private final List<String> mAlternatives;

        public Result(boolean emailExist, List<String> alternatives) {
            mEmailExist = emailExist;
            // The view is read-only but not a copy, so changes the caller makes to the passed list
            // still show through.
            mAlternatives = Collections.unmodifiableList(alternatives);
        }

        /**
         * True when the address asked for is taken.
         */
        public boolean isEmailExist() {
            return mEmailExist;
        }

        public List<String> getAlternatives() {
            return mAlternatives;
        }
    }

    @NonNull
    @Override
    protected Result onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        try {
            // The whole body is parsed as one object; a body that is not a JSON object throws
            // JSONException.
            JSONObject json = new JSONObject(response.getBodyAsString());
            List<String> alternatives = new ArrayList<>();
            // optJSONArray returns null when the key is missing or is not an array, so such a
            // reply yields an empty list rather than an error.
            JSONArray array = json.optJSONArray("alternatives");
            for (int i = 0; array != null && i < array.length(); i++) {
                alternatives.add(array.getString(i));
            }
            // optBoolean gives false when "exists" is missing. Example:
            // {"exists":true,"alternatives":["a@b"]} gives isEmailExist true and one alternative,
            // "a@b".
            return new Result(json.optBoolean("exists"), alternatives);
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }
}
