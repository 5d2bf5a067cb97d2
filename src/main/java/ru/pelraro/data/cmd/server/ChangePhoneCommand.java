package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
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
 * Changes the account's phone: POST api/v1/user/mobile/phone/change with old and new (the phone
 * numbers). The reply's body is the AccountActionResult.
 */
@ParamNames(names = {"api", "v1", "user", "mobile", "phone", "change"})
@LogConfig(logLevel = Level.D, logTag = "ChangePhoneCommand")
public class ChangePhoneCommand extends PostServerRequest<ChangePhoneCommand.Params, AccountActionResult> {

    public ChangePhoneCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected AccountActionResult onPostExecuteRequest(NetworkCommand.Response2 response) throws NetworkCommand.PostExecuteException {
        return AccountActionResult.parse(response);
    }

    public static class Params extends ServerCommandEmailParams {
        @Param(method = HttpMethod.POST, name = "old")
        private final String oldPhone;
        @Param(method = HttpMethod.POST, name = "new")
        private final String newPhone;

        public Params(MailboxContext mailboxContext, String oldPhone, String newPhone) {
            super(MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
            this.oldPhone = oldPhone;
            this.newPhone = newPhone;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Params that = (Params) o;
            return super.equals(o) && String.valueOf(oldPhone).equals(String.valueOf(that.oldPhone))
                    && String.valueOf(newPhone).equals(String.valueOf(that.newPhone));
        }

        @Override
        public int hashCode() {
            return 31 * (31 * super.hashCode() + String.valueOf(oldPhone).hashCode()) + String.valueOf(newPhone).hashCode();
        }
    }
}
