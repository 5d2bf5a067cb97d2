/*
 * Posts the expired push token held in an UnsubscribePushSettings under TORNADO_MPOP authorization
 * and parses nothing from the reply. The constructor builds Params straight from the settings, so
 * a caller only hands over the settings object.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.UnsubscribePushSettings;

/**
 * Unsubscribes the device's replaced push token: POST api/v1/push/unsubscribe with token (the
 * expired token). Only the reply status is read.
 */
@ParamNames(names = {"api", "v1", "push", "unsubscribe"})
@LogConfig(logLevel = Level.D, logTag = "ApplyUnsubscribeCommand")
public class ApplyUnsubscribeCommand extends PostServerRequest<ApplyUnsubscribeCommand.Params, MailCommandResult> {

    public ApplyUnsubscribeCommand(Context context, UnsubscribePushSettings settings) {
        super(context, new Params(settings));
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected MailCommandResult onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        return new MailCommandResult();
    }

    public static class Params extends ServerCommandEmailParams {
        @Param(method = HttpMethod.POST, name = "token")
        private final String token;

        /**
         * The settings supply both the login and the server api for the base params. The token is
         * the expired one. equals and hashCode read it through String.valueOf, so a null token
         * compares and hashes as the text "null" instead of throwing.
         */
        public Params(UnsubscribePushSettings settings) {
            super(settings.getLogin(), settings.getServerApi());
            this.token = settings.getExpiredToken();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            // Two Params match when their base params match and their tokens' texts are equal.
            return super.equals(o) && String.valueOf(token).equals(String.valueOf(((Params) o).token));
        }

        @Override
        public int hashCode() {
            return 31 * super.hashCode() + String.valueOf(token).hashCode();
        }
    }
}
