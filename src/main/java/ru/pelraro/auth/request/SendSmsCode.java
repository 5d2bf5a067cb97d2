/*
 * Posts a phone number, with call set to 1 for a voice call or 0 for SMS, and turns the server's
 * answer into a command status. processResponse reads the status field and picks one of three
 * outcomes. Only on "ok" does it call onPostExecuteRequest, which parses the same body again into
 * the code-info bundle. Both "ok" and "rate_limit" build that bundle with toCodeInfo, so the
 * screen gets the same keys either way. Any other answer maps error_code to a SendSmsError.
 */
package ru.pelraro.auth.request;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import org.json.JSONException;
import org.json.JSONObject;

import com.my.mail.R;

import ru.pelraro.data.cmd.server.AuthCommandStatus;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.network.RequestConfig;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Asks the server to send a login code to a phone, by SMS or by a call. The server answers
 * {"status":"ok","code_size":n,"wait":seconds,"normalized_phone":..}; {"status":"rate_limit",..}
 * with the same fields when a code was sent a moment ago; {"status":"fail","error_code":n}.
 * The OK result is a bundle with the keys the SMS login screen reads.
 */
@ParamNames(names = {"cgi-bin", "sms_code"})
@LogConfig(logLevel = Level.V, logTag = "SendSmsCode")
public class SendSmsCode extends PostRequest<SendSmsCode.Params, Bundle> {

    private static final Log LOG = Log.getLog(SendSmsCode.class);

    public SendSmsCode(Context context, RequestConfig requestConfig, String phone, boolean requestCall) {
        super(context, new Params(phone, requestCall), requestConfig);
    }

    public static class Params {
        @Param(method = HttpMethod.POST, name = "phone")
        private final String mPhone;

        @Param(method = HttpMethod.POST, name = "call")
        private final int mRequestCall;

        public Params(String phone, boolean requestCall) {
            mPhone = phone;
            // Posted as an int: true becomes 1, false becomes 0.
            mRequestCall = requestCall ? 1 : 0;
        }
    }

    /**
     * Why no code was sent; the code is what the server and the screens call it by.
     */
    public enum SendSmsError {
        INVALID_PHONE(1, R.string.sms_auth_invalid_phone),
        UNKNOWN_PHONE(2, R.string.sms_auth_unknown_phone),
        /**
         * RATE_LIMIT is also the error that processResponse attaches to every "rate_limit" answer,
         * whatever error_code that answer holds.
         */
        RATE_LIMIT(28, R.string.sms_auth_rate_limit),
        /**
         * OTHER is the fallback of fromCode. Its own code 0 also matches an answer with no
         * error_code, because optInt gives 0 then.
         */
        OTHER(0, R.string.unknown_error);

        private final int mCode;
        @StringRes
        private final int mMessage;

        SendSmsError(int code, @StringRes int message) {
            mCode = code;
            mMessage = message;
        }

        public int getErrorCode() {
            return mCode;
        }

        @StringRes
        public int getErrorMessage() {
            return mMessage;
        }

        /**
         * A linear scan over the four constants. Any code not listed, such as 5, gives OTHER,
         * never null.
         */
        public static SendSmsError fromCode(int code) {
            for (SendSmsError error : values()) {
                if (error.mCode == code) {
                    return error;
                }
            }
            return OTHER;
        }

        /**
         * The bundle the SMS login screen reads an error from.
         */
        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            // The message is stored as a string resource id, not as text, so the reader must
            // resolve it.
            bundle.putInt("errorCode", mCode);
            bundle.putInt("errorMessage", mMessage);
            return bundle;
        }
    }

    /**
     * A code was sent already: how long to wait and how the code looks.
     */
    public static class RateLimitInfo {
        /**
         * Holds the bundle from toCodeInfo, with the keys sms_code_size, sms_code_wait and
         * normalized_phone.
         */
        private final Bundle mCodeInfo;

        public RateLimitInfo(Bundle codeInfo) {
            mCodeInfo = codeInfo;
        }

        public Bundle getCodeInfo() {
            return mCodeInfo;
        }
    }

    @Override
    protected CommandStatus<?> processResponse(NetworkCommand.HttpResponse response) {
        try {
            JSONObject json = new JSONObject(response.getBodyAsString());
            String status = json.optString("status");
            // A missing status gives an empty string from optString and falls through to the error
            // branch.
            if ("ok".equals(status)) {
                // The body is parsed a second time inside onPostExecuteRequest; a
                // PostExecuteException thrown there lands in the catch below.
                return new CommandStatus.OK<>(onPostExecuteRequest(response));
            } else if ("rate_limit".equals(status)) {
                return new AuthCommandStatus.ERROR_RATE_LIMIT(SendSmsError.RATE_LIMIT, new RateLimitInfo(toCodeInfo(json)));
            }
            // Every status other than "ok" or "rate_limit" ends here, "fail" included. For
            // example, error_code 2 gives UNKNOWN_PHONE, and no error_code at all gives OTHER.
            return new AuthCommandStatus.SEND_SMS_ERROR(SendSmsError.fromCode(json.optInt("error_code")));
        } catch (JSONException | NetworkCommand.PostExecuteException e) {
            LOG.e("Bad answer to the SMS code request", e);
            // A body that is not JSON becomes a plain ERROR carrying the exception, not a
            // SendSmsError.
            return new CommandStatus.ERROR<>(e);
        }
    }

    @NonNull
    @Override
    protected Bundle onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        try {
            return toCodeInfo(new JSONObject(response.getBodyAsString()));
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    private static Bundle toCodeInfo(JSONObject json) {
        Bundle bundle = new Bundle();
        // Missing numbers read as 0. A missing normalized_phone reads as null, because null is the
        // fallback given to optString.
        bundle.putInt("sms_code_size", json.optInt("code_size"));
        bundle.putInt("sms_code_wait", json.optInt("wait"));
        bundle.putString("normalized_phone", json.optString("normalized_phone", null));
        return bundle;
    }
}
