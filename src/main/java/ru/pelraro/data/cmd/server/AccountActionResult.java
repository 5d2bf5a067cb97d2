package ru.pelraro.data.cmd.server;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.network.NetworkCommand;

/**
 * What the account actions (phone codes, phone change, account deletion) answer: {"status": 200,
 * "body": {"status", "phone", "token"}}, each optional (empty when missing).
 */
public class AccountActionResult {

    private final String status;
    private final String phone;
    private final String token;

    public AccountActionResult(String status, String phone, String token) {
        this.status = status;
        this.phone = phone;
        this.token = token;
    }

    public static AccountActionResult parse(NetworkCommand.Response2 response) throws NetworkCommand.PostExecuteException {
        try {
            JSONObject body = new JSONObject(response.getBodyAsString()).optJSONObject("body");
            if (body == null) {
                return new AccountActionResult("", "", "");
            }
            return new AccountActionResult(body.optString("status"), body.optString("phone"), body.optString("token"));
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
}
