/*
 * Marks mail threads as spam through a thread-level endpoint, authorizing with the Tornado MPOP
 * API type. The base thread command runs the request with a Params object. Params carries the
 * mailbox context and the thread collection, plus a verified flag sent as a POST field. Equality
 * and hashing include that flag, so two requests for the same threads are unequal when verified
 * differs.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.Collection;

import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@ParamNames(names = {"api", "v1", "m", "threads", "services", "spam"})
@LogConfig(logLevel = Level.D, logTag = "SpamThread")
public class SpamThreadCommand extends BaseThreadCommand<SpamThreadCommand.Params> {

    private static final Log LOG = Log.getLog(SpamThreadCommand.class);

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    public SpamThreadCommand(Context context, SpamThreadCommand.Params params) {
        super(context, params);
    }

    public static class Params extends ThreadPostBaseParams {

        /**
         * Sent as the verified POST parameter and fixed once the object is built.
         */
        @Param(method = HttpMethod.POST, name = "verified")
        private final boolean mIsVerified;

        /**
         * Convenience constructor that sets verified to false.
         */
        public Params(MailboxContext mailboxContext, Collection<MailThreadRepresentation> threads) {
            this(mailboxContext, false, threads);
        }

        public Params(MailboxContext mailboxContext, boolean isVerified, Collection<MailThreadRepresentation> threads) {
            super(mailboxContext, threads);
            mIsVerified = isVerified;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // The instanceof check accepts subclass instances, unlike the exact-class check in
            // SpamAbuse.Params.
            if (!(o instanceof Params)) {
                return false;
            }

            if (!super.equals(o)) { return false; }

            Params params = (Params) o;

            if (mIsVerified != params.mIsVerified) { return false; }

            return true;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // Mixes in the flag using 1231 for true and 1237 for false, the same values
            // Boolean.hashCode gives. For example, a base hash of 10 with verified true gives 31 *
            // 10 + 1231 = 1541.
            result = 31 * result + (mIsVerified ? 1231 : 1237);
            return result;
        }
    }
}
