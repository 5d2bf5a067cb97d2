/*
 * Fetches the cloud storage state of one account and turns the reply's body object into an
 * immutable CloudInfoData. Only the body object itself is required. Every field inside it has a
 * fallback, so a sparse reply still produces a value. A reply with invalid JSON or without body
 * fails as a PostExecuteException.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.content.UserMailCloudInfo;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Loads the state of the account's cloud storage: GET api/v1/user/cloud, answered with
 * {"status": 200, "body": {"account", "type" (an account type name: REGULAR, PDD, BIZ, SOCIAL,
 * EXTERNAL), "blocked", "exists", "frozen", "total", "used", "over_quota"}}; a missing or unknown
 * type is UNKNOWN.
 */
@ParamNames(names = {"api", "v1", "user", "cloud"})
@LogConfig(logLevel = Level.D, logTag = "CloudInfoCommand")
public class CloudInfoCommand extends GetServerRequest<ServerCommandEmailParams, CloudInfoCommand.CloudInfoData> {

    public CloudInfoCommand(Context context, ServerCommandEmailParams params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected CloudInfoData onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        try {
            // getJSONObject throws JSONException when body is absent or is not an object, and the
            // catch below rewraps it.
            JSONObject body = new JSONObject(response.getBodyAsString()).getJSONObject("body");
            UserMailCloudInfo.AccountType type;
            try {
                // valueOf needs the exact constant name, so lowercase text such as regular also
                // ends up UNKNOWN. An absent type reaches valueOf as the text UNKNOWN directly.
                type = UserMailCloudInfo.AccountType.valueOf(body.optString("type", "UNKNOWN"));
            } catch (IllegalArgumentException e) {
                type = UserMailCloudInfo.AccountType.UNKNOWN;
            }
            // Absent fields take defaults: account becomes the request's login, booleans become
            // false and sizes become 0. For example, body {"type": "PDD", "total": 1000, "used":
            // 250} gives the login, PDD, 1000 and 250 bytes, and false for blocked, exists, frozen
            // and over_quota.
            return new CloudInfoData(body.optString("account", getParams().getLogin()), type, body.optBoolean("blocked"),
                    body.optBoolean("exists"), body.optBoolean("frozen"), body.optLong("total"), body.optLong("used"),
                    body.optBoolean("over_quota"));
        } catch (JSONException e) {
            // Rewrapping keeps the hook's declared exception type, so callers see parse failures
            // the same way as other post-execute errors.
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    // Holds the parsed values unchanged; totalBytes and usedBytes are the numbers the server sent.
    public static class CloudInfoData {
        private final String account;
        private final UserMailCloudInfo.AccountType accountType;
        private final boolean cloudBlocked;
        private final boolean cloudExists;
        private final boolean cloudFrozen;
        private final long totalBytes;
        private final long usedBytes;
        private final boolean overQuota;

        public CloudInfoData(String account, UserMailCloudInfo.AccountType accountType, boolean cloudBlocked,
                             boolean cloudExists, boolean cloudFrozen, long totalBytes, long usedBytes, boolean overQuota) {
            this.account = account;
            this.accountType = accountType;
            this.cloudBlocked = cloudBlocked;
            this.cloudExists = cloudExists;
            this.cloudFrozen = cloudFrozen;
            this.totalBytes = totalBytes;
            this.usedBytes = usedBytes;
            this.overQuota = overQuota;
        }

        public String getAccount() {
            return account;
        }

        public UserMailCloudInfo.AccountType getAccountType() {
            return accountType;
        }

        public boolean isCloudBlocked() {
            return cloudBlocked;
        }

        public boolean isCloudExists() {
            return cloudExists;
        }

        public boolean isCloudFrozen() {
            return cloudFrozen;
        }

        public long getTotalBytes() {
            return totalBytes;
        }

        public long getUsedBytes() {
            return usedBytes;
        }

        public boolean isOverQuota() {
            return overQuota;
        }
    }
}
