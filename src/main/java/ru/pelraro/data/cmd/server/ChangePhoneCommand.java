/*
 * Posts a phone change for the account and turns the reply into an AccountActionResult using
 * AccountActionResult.parse. Params take the login and timestamp from the mailbox context and add
 * the registration token and the new number as POST fields. The request names TORNADO_MPOP as its
 * authorization type.
 */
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
 * Changes the account's phone: POST api/v1/user/mobile/phone/change with reg_token (the token the
 * confirmed current phone gave) and new (the phone number); a code goes to the new phone. The reply's
 * body is the AccountActionResult.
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
    protected AccountActionResult onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        // Parsing, including any failure on a malformed body, is left entirely to
        // AccountActionResult.parse.
        return AccountActionResult.parse(response);
    }

    public static class Params extends ServerCommandEmailParams {
        @Param(method = HttpMethod.POST, name = "reg_token")
        private final String regToken;
        @Param(method = HttpMethod.POST, name = "new")
        private final String newPhone;

        public Params(MailboxContext mailboxContext, String regToken, String newPhone) {
            // Login and timestamp come from the same mailbox context, so the change applies to the
            // account that context holds.
            super(MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
            this.regToken = regToken;
            this.newPhone = newPhone;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Params that = (Params) o;
            // A null token or number compares through String.valueOf without a
            // NullPointerException; both fields must match, along with the base ones.
            return super.equals(o) && String.valueOf(regToken).equals(String.valueOf(that.regToken))
                    && String.valueOf(newPhone).equals(String.valueOf(that.newPhone));
        }

        @Override
        public int hashCode() {
            // The hash nests the fields in the same order equals checks them: base, then token,
            // then number.
            return 31 * (31 * super.hashCode() + String.valueOf(regToken).hashCode()) + String.valueOf(newPhone).hashCode();
        }
    }
}
