/*
 * Parses an account action's HTTP response into an immutable value. parse reads the JSON text,
 * takes its body object and copies five fields out of it with the opt getters, which give empty
 * strings and zeros for absent keys. Malformed JSON is rethrown as
 * NetworkCommand.PostExecuteException.
 */
package ru.pelraro.data.cmd.server;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.network.NetworkCommand;

/**
 * What the account actions (phone codes, phone change, account deletion) answer: {"status": 200,
 * "body": {"status", "phone", "token", "code_length", "wait"}}, each optional (empty or 0 when
 * missing). A code request's token names the request in the call and confirm steps; code_length is
 * the length of the code sent and wait the seconds before a call may be asked for instead.
 */
public class AccountActionResult {

    private final String status;
    private final String phone;
    private final String token;
    private final int codeLength;
    private final int waitSeconds;

    public AccountActionResult(String status, String phone, String token, int codeLength, int waitSeconds) {
        this.status = status;
        this.phone = phone;
        this.token = token;
        this.codeLength = codeLength;
        this.waitSeconds = waitSeconds;
    }

    public static AccountActionResult parse(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        try {
            // Only the body object is read; the outer status field is not looked at here.
            JSONObject body = new JSONObject(response.getBodyAsString()).optJSONObject("body");
            if (body == null) {
                // Without a body every field gets its empty value, the same result as a body that
                // has none of the keys.
                return new AccountActionResult("", "", "", 0, 0);
            }
            // optInt also reads a number sent as a string, and a value that is not a number gives
            // 0; optString turns a non-string value into its text.
            return new AccountActionResult(body.optString("status"), body.optString("phone"), body.optString("token"),
                    body.optInt("code_length"), body.optInt("wait"));
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public String getStatus() {
        return status;
    }

    public String getPhone() {
        return phone;
    }

    public String getToken() {
        return token;
    }

    public int getCodeLength() {
        return codeLength;
    }

    public int getWaitSeconds() {
        return waitSeconds;
    }
}
