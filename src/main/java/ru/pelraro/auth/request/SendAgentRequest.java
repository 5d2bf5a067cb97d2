/*
 * Builds the password-grant token request. Params extends AuthorizeRequestCommand.Params with a
 * fixed grant type, the password and the device id, each posted under the name in its Param
 * annotation. AuthorizeRequestCommand takes these params and the given RequestConfig and does the
 * sending.
 */
package ru.pelraro.auth.request;

import android.content.Context;

import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.network.RequestConfig;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Logs in by login and password and gets a token pair (the password grant of OAuth2); the device
 * id, when given, names the device the tokens are issued to.
 */
@ParamNames(names = {"oauth2_token"})
@LogConfig(logLevel = Level.V, logTag = "SendAgentRequest")
public class SendAgentRequest extends AuthorizeRequestCommand<SendAgentRequest.Params> {

    private static final Log LOG = Log.getLog(SendAgentRequest.class);

    public SendAgentRequest(Context context, RequestConfig requestConfig, String login, String password, String deviceId) {
        super(context, new Params(login, password, deviceId), requestConfig);
    }

    public static class Params extends AuthorizeRequestCommand.Params {

        @Param(method = HttpMethod.POST, name = "grant_type")
        private final String mGrantType = "password";

        @Param(method = HttpMethod.POST, name = "Password")
        private final String mPassword;

        /**
         * May be null when no device is named; equals and hashCode treat null as a value of its
         * own.
         */
        @Param(method = HttpMethod.POST, name = "device_id")
        private final String mDeviceId;

        public Params(String login, String password, String deviceId) {
            super(login);
            mPassword = password;
            mDeviceId = deviceId;
        }

        @Override
        public boolean equals(Object o) {
            // The parent's check runs first, and only when it passes is o cast. The login and
            // whatever else the parent compares must therefore match before the password and the
            // device id are looked at.
            if (!super.equals(o)) return false;
            Params params = (Params) o;
            return (mPassword != null ? mPassword.equals(params.mPassword) : params.mPassword == null)
                    && (mDeviceId != null ? mDeviceId.equals(params.mDeviceId) : params.mDeviceId == null);
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // This is the usual 31-multiplier mix over the parent's hash. Null fields count as 0,
            // so two Params with the same login, both with null password and device id, hash
            // alike.
            result = 31 * result + (mPassword != null ? mPassword.hashCode() : 0);
            return 31 * result + (mDeviceId != null ? mDeviceId.hashCode() : 0);
        }
    }
}
