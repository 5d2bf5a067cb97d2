/*
 * Defines a move-message command that marks messages as not spam by reusing the MoveMessage
 * request and its parameters. Params passes 0L as the second MoveMessage.Params argument and adds
 * a fixed GET parameter "nospam" set to "1".
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.Arrays;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "NoSpam")
public class NoSpam extends MoveMessage {

    private static final Log LOG = Log.getLog(NoSpam.class);

    public NoSpam(Context context, Params params) {
        super(context, params);
        // Logs the parameters at construction through the toString override below, which appends
        // the message id array.
        LOG.d("NoSpam params= " + params.toString());
    }

    public static class Params extends MoveMessage.Params {

        /**
         * This is a static constant, so every request sends nospam=1 whatever ids are passed.
         */
        @Param(method = HttpMethod.GET, name = "nospam")
        private static final String NO_SPAM = String.valueOf(1);

        public Params(MailboxContext context, String... messageIds) {
            super(context, 0L, messageIds);
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // NO_SPAM never changes, so this only shifts the parent hash by a fixed amount for
            // every instance.
            result = 31 * result + NO_SPAM.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return super.toString() + " mMessageIds = " + Arrays.toString(mIdsToMove);
        }
    }
}
