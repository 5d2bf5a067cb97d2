/*
 * Asks the server to send a confirmation code for a phone action. The Params fields, marked as
 * POST params, make up the form body, and the request authorizes with the TORNADO_MPOP type.
 * AccountActionResult.parse reads the whole reply, and what it returns is the command's result.
 * Params also define equality, so two commands with the same account, phone, target and code
 * compare equal.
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
 * Has the server send a confirmation code to the account's phone: POST
 * api/v1/user/mobile/phone/token/send with phone, target (what the code confirms:
 * delete_account, check_phone or change_phone) and code (the app id, or the token of a code request
 * already made: then the code comes again by a call, to that request's phone when none is given).
 * The reply's body is the AccountActionResult.
 */
@ParamNames(names = {"api", "v1", "user", "mobile", "phone", "token", "send"})
@LogConfig(logLevel = Level.D, logTag = "TokensSendCommand")
public class TokensSendCommand extends PostServerRequest<TokensSendCommand.Params, AccountActionResult> {

    // Params sends each constant lowercased, so DELETE_ACCOUNT goes out as delete_account.
    public enum Target {
        DELETE_ACCOUNT,
        CHECK_PHONE,
        CHANGE_PHONE
    }

    public TokensSendCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected AccountActionResult onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        // All reading of the reply's status and body is left to AccountActionResult.
        return AccountActionResult.parse(response);
    }

    public static class Params extends ServerCommandEmailParams {
        @Param(method = HttpMethod.POST, name = "phone")
        private final String phone;
        @Param(method = HttpMethod.POST, name = "target")
        private final String target;
        @Param(method = HttpMethod.POST, name = "code")
        private final String code;

        public Params(MailboxContext mailboxContext, String phone, Target target, String code) {
            // Login and server api come from the mailbox context, as for the other email-scoped
            // requests here.
            super(MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
            this.phone = phone;
            // A null target fails here with NullPointerException; CHANGE_PHONE becomes
            // change_phone.
            this.target = target.name().toLowerCase();
            this.code = code;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Params that = (Params) o;
            // String.valueOf turns a null phone or code into the text "null", so two nulls compare
            // equal without a null check; target is never null after the constructor.
            return super.equals(o) && String.valueOf(phone).equals(String.valueOf(that.phone))
                    && target.equals(that.target) && String.valueOf(code).equals(String.valueOf(that.code));
        }

        @Override
        public int hashCode() {
            // Mixes the fields in the same order and with the same null handling as equals, so
            // equal params hash equally.
            int result = 31 * super.hashCode() + String.valueOf(phone).hashCode();
            return 31 * (31 * result + target.hashCode()) + String.valueOf(code).hashCode();
        }
    }
}
