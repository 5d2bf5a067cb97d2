/*
 * Shared base of the sign-up requests. Its Params turns an AccountData into POST fields, and
 * processResponse reads the answer. A body with status fail and an errors array becomes an ERROR
 * with one ErrorValue per entry. Any other body, or one that is not JSON, goes to the authorize
 * command's own reading.
 */
package ru.pelraro.registration.request;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.auth.request.AuthorizeRequestCommand;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.registration.ui.AccountData;
import ru.pelraro.registration.ui.ErrorStatus;
import ru.pelraro.registration.ui.ErrorValue;

/**
 * A request to the registration host that makes a mailbox and logs it in: its answer is that of
 * an authorize request, and a refusal, {"status":"fail","errors":[{"field":..,"error":..}]}, is an
 * ERROR whose data is the list of ErrorValue.
 */
public abstract class RegistrationRequest<P extends RegistrationRequest.Params> extends AuthorizeRequestCommand<P> {

    protected RegistrationRequest(Context context, P params) {
        super(context, params);
    }

    /**
     * The form of the new mailbox.
     */
    public static class Params extends AuthorizeRequestCommand.Params {
        @Param(method = HttpMethod.POST, name = "firstname")
        private final String mFirstName;

        @Param(method = HttpMethod.POST, name = "lastname")
        private final String mLastName;

        @Param(method = HttpMethod.POST, name = "Password")
        private final String mPassword;

        @Param(method = HttpMethod.POST, name = "birthday")
        private final String mBirthday;

        @Param(method = HttpMethod.POST, name = "sex")
        private final String mSex;

        @Param(method = HttpMethod.POST, name = "jws")
        private final String mJwsVerification;

        @Param(method = HttpMethod.POST, name = "captcha")
        private final String mCaptcha;

        @Param(method = HttpMethod.POST, name = "captcha_id")
        private final String mCaptchaId;

        @Param(method = HttpMethod.POST, name = "mrcu")
        private final String mCaptchaCookie;

        public Params(AccountData accountData) {
            // The parent gets the full address from getEmail, that is, the login at the domain.
            super(accountData.getEmail());
            mFirstName = accountData.getFirstName();
            mLastName = accountData.getLastName();
            mPassword = accountData.getPassword();
            // The year, a two-digit month and a two-digit day, joined by dashes, so a month of 3
            // is written 03. The US locale keeps the digits the same on every device. A missing
            // birthday sends null.
            mBirthday = accountData.getBirthday() == null ? null
                    : String.format(java.util.Locale.US, "%1$tY-%1$tm-%1$td", accountData.getBirthday());
            // The enum name in lower case: MAN gives man and WOMAN gives woman.
            mSex = accountData.getSex() == null ? null : accountData.getSex().name().toLowerCase(java.util.Locale.US);
            // Copied as they are, so the fields a flow never sets stay null.
            mJwsVerification = accountData.getJwsVerification();
            mCaptcha = accountData.getCaptcha();
            mCaptchaId = accountData.getCaptchaId();
            mCaptchaCookie = accountData.getCaptchaCookie();
        }
    }

    @Override
    protected CommandStatus<?> processResponse(NetworkCommand.HttpResponse response) {
        try {
            // A body that is not JSON throws here and falls through to the parent's reading.
            JSONObject json = new JSONObject(response.getBodyAsString());
            JSONArray errors = json.optJSONArray("errors");
            // Both conditions must hold. A fail status without an errors array, or errors under
            // any other status, is left to the parent.
            if ("fail".equals(json.optString("status")) && errors != null) {
                List<ErrorValue> values = new ArrayList<>();
                for (int i = 0; i < errors.length(); i++) {
                    // An entry that is not an object throws, and then the whole answer goes to the
                    // parent instead.
                    JSONObject error = errors.getJSONObject(i);
                    values.add(new ErrorValue(error.optString("field", null), ErrorStatus.fromName(error.optString("error"))));
                }
                // An empty errors array still gives an ERROR, with an empty list.
                return new CommandStatus.ERROR<>(values);
            }
        } catch (JSONException e) {
            // Not the registration's own refusal: read as any authorize answer.
        }
        return super.processResponse(response);
    }
}
