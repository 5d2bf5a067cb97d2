/*
 * Posts a cancel for one money transaction and returns an empty MailCommandResult. Params take the
 * login and server timestamp from a mailbox context and add the transaction id as a POST field.
 * The request names TORNADO_MPOP as its authorization type. Its reply hook does no parsing, so a
 * request that reaches it has nothing more to check.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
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

/**
 * Cancels a money transfer sent with a letter: POST api/v1/payment/transaction/cancel with id (the
 * transaction). Only the reply status is read.
 */
@ParamNames(names = {"api", "v1", "payment", "transaction", "cancel"})
@LogConfig(logLevel = Level.D, logTag = "CancelTransactionRequest")
public class CancelTransactionRequest extends PostServerRequest<CancelTransactionRequest.Params, MailCommandResult> {

    public CancelTransactionRequest(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected MailCommandResult onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        // The body is not parsed; any reply that reaches this hook counts as success.
        return new MailCommandResult();
    }

    public static class Params extends ServerCommandEmailParams {
        @Param(method = HttpMethod.POST, name = "id")
        private final String transactionId;

        public Params(MailboxContext mailboxContext, String transactionId) {
            // Login and timestamp both come from the same mailbox context, so the cancel is tied
            // to that account.
            super(MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
            this.transactionId = transactionId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            // String.valueOf lets a null id compare without a NullPointerException; params are
            // equal only when the base fields and the ids both match.
            return super.equals(o) && String.valueOf(transactionId).equals(String.valueOf(((Params) o).transactionId));
        }

        @Override
        public int hashCode() {
            // Mixes the id into the base hash the same way equals compares it, so equal params
            // hash alike; a null id hashes as the text null.
            return 31 * super.hashCode() + String.valueOf(transactionId).hashCode();
        }
    }
}
