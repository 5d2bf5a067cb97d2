/*
 * Fetches the user's verified phone from the server with a GET request and mirrors the answer into
 * the mail account's stored user data. onPostExecuteRequest hands the reply to parseResponse,
 * which reads "operator" and "phone" from the "body" object into a VerifiedPhoneData wrapped in an
 * OK status. onDone later takes that data back from the OK result and writes three account keys
 * through the account manager wrapper created in the constructor. A 417 reply instead writes an
 * empty record, clearing the stored phone, while a cancelled command writes nothing.
 */
package ru.pelraro.data.cmd.server;

import android.accounts.Account;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.ParamNames;
import ru.pelraro.network.RequestConfig;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@ParamNames(names = { "api", "v1", "payment", "phone", "info" })
@LogConfig(logLevel = Level.D, logTag = "GetUserVerifiedPhone")
public class GetUserVerifiedPhoneRequest extends GetServerRequest {

    private final AccountManagerWrapper authenticator;

    // Both fields are required: a missing "body", "operator" or "phone", or a body that is not
    // JSON, throws JSONException, which is rethrown so no partial data is returned; e.g.
    // {"body":{"operator":"A","phone":"123"}} gives operator "A" and phone "123".
    @NonNull
    protected CommandStatus<GetUserVerifiedPhoneRequest.VerifiedPhoneData> parseResponse(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        try {
            JSONObject body = new JSONObject(response.getBodyAsString()).getJSONObject("body");
            return new CommandStatus.OK<>(new VerifiedPhoneData()
                    .setOperator(body.getString("operator"))
                    .setPhone(body.getString("phone")));
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @NonNull
    @Override
    protected Object onPostExecuteRequest(NetworkCommand.HttpResponse response2) throws NetworkCommand.PostExecuteException {
        return parseResponse(response2);
    }

    public GetUserVerifiedPhoneRequest(Context context, ServerCommandEmailParams params) {
        this(context, params, null);
    }

    public GetUserVerifiedPhoneRequest(Context context, ServerCommandEmailParams params, RequestConfig rc) {
        super(context, params, rc);
        // Kept for the whole command and used only by saveVerifiedPhone once the request has
        // finished.
        authenticator = Authenticator.getAccountManagerWrapper(context.getApplicationContext());
    }

    @Override
    protected void onDone() {
        // The parent's completion handling runs first, so the status read below is already final.
        super.onDone();
        if (!isCancelled()) {
            if (statusOK()) {
                // The cast assumes the OK data is the CommandStatus built by parseResponse.
                saveVerifiedPhone((VerifiedPhoneData) ((CommandStatus<?>) getOkData()).getData());
            } else if (getStatusCode() == 417) { // clear stored verified phone info
                // A fresh VerifiedPhoneData has null operator and phone, so the saved flag becomes
                // "false".
                saveVerifiedPhone(new VerifiedPhoneData());
            }
        }
    }

    private void saveVerifiedPhone(VerifiedPhoneData phoneData) {
        // The account is identified by the login from the request params and the "com.my.mail"
        // account type, so the data lands on that mailbox's account.
        Account profile = new Account(((ServerCommandEmailParams) getParams()).getLogin(), "com.my.mail");
        authenticator.setUserData(profile, "account_verified_phone_operator", phoneData.getOperator());
        authenticator.setUserData(profile, "account_verified_phone_number", phoneData.getPhone());
        // The flag follows the phone alone: "123" gives "true", while null or "" gives "false",
        // even when an operator is present.
        authenticator.setUserData(profile, "account_has_verified_phone",
                Boolean.toString(!TextUtils.isEmpty(phoneData.getPhone())));
    }

    // Mutable holder with chained setters; both fields stay null until set.
    static class VerifiedPhoneData {
        @Nullable
        private String operator;
        @Nullable
        private String phone;

        VerifiedPhoneData setOperator(@Nullable String operator) {
            this.operator = operator;
            return this;
        }

        VerifiedPhoneData setPhone(@Nullable String phone) {
            this.phone = phone;
            return this;
        }

        @Nullable
        String getOperator() {
            return operator;
        }

        @Nullable
        String getPhone() {
            return phone;
        }
    }
}
