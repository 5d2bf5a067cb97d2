/*
 * Sends a spam-abuse request for the message ids given to Params. It reuses the move-message
 * request base, with fixed POST and GET values declared as annotated constants. The request
 * authorizes through the legacy MPOP API type. Whatever the server answers, post-processing
 * returns a new, empty MailCommandResult. Params holds no per-request state beyond what the base
 * class keeps, so its equality and hashing rest on the base class.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@ParamNames(names = {"cgi-bin", "spamabuse"})
@LogConfig(logLevel = Level.I, logTag = "SpamAbuse")
public class SpamAbuse extends BaseMoveMessageRequest {

    // Delegates to createResult, which is protected, so a subclass can change how the result is
    // built while this hook stays the same.
    @Override
    protected Object onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        return createResult(response);
    }

    public SpamAbuse(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.LEGACY_MPOP;
    }

    // The response is not read, so every successful call yields an empty MailCommandResult with no
    // data taken from the server.
    protected MailCommandResult createResult(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        return new MailCommandResult();
    }

    public static class Params extends BaseMoveMessageRequest.Params {

        /**
         * POST values are static constants, so every request sends the same confirm, delorig,
         * spam, spamabuse and toblacklist values.
         */
        @Param(method = HttpMethod.POST, name = "confirm")
        private static final String CONFIRM = "on";
        @Param(method = HttpMethod.POST, name = "delorig")
        private static final String DELORIG = "N";
        @Param(method = HttpMethod.POST, name = "spam")
        private static final String SPAM = "1";
        @Param(method = HttpMethod.POST, name = "spamabuse")
        private static final String SPAMABUSE = "1";
        @Param(method = HttpMethod.POST, name = "toblacklist")
        private static final String TOBLACKLIST = "";

        /**
         * Each GET flag is the string "1", built with String.valueOf.
         */
        @Param(method = HttpMethod.GET, name = "ajax_call")
        private static final String AJAX_CALL = String.valueOf(1);
        @Param(method = HttpMethod.GET, name = "ajaxmode")
        private static final String AJAX_MODE = String.valueOf(1);
        @Param(method = HttpMethod.GET, name = "noredir")
        private static final String NO_REDIR = String.valueOf(1);

        // destination folder id
        @Param(method = HttpMethod.POST)
        private final String folder = String.valueOf(500002L);

        /**
         * Ids are passed unchanged to the base params, and this constructor does no checks of its
         * own.
         */
        public Params(MailboxContext mailboxContext, String... ids) {
            super(mailboxContext, ids);
        }

        /**
         * Equal only to an object of exactly the same runtime class, so a subclass instance never
         * equals one of these. The constants and folder are the same in every instance, so only
         * the base fields decide.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            return super.equals(o);
        }

        /**
         * Uses only the base hash, which matches equals because equals adds no fields of its own.
         */
        @Override
        public int hashCode() {
            return super.hashCode();
        }
    }
}
