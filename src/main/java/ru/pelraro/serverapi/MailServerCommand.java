/*
 * Groups the body upload hooks. A ProgressHandler receives byte counts and forwards them to a
 * Receiver, and subclasses override getReceiver to send them somewhere other than the log.
 */
package ru.pelraro.serverapi;

import android.content.Context;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Parts of a mail API request that sends a body of its own (a message).
 */
@LogConfig(logLevel = Level.D, logTag = "MailServerCommand")
public class MailServerCommand {

    private static final Log LOG = Log.getLog(MailServerCommand.class);

    private MailServerCommand() {
    }

    /**
     * Takes the count of body bytes sent so far.
     */
    public interface Receiver {
        void setProgress(long progress);
    }

    /**
     * Told how many bytes of the body went out; by default they go to the log.
     */
    public static class ProgressHandler {
        private final Context context;
        /**
         * The default receiver, which only logs each count.
         */
        private final Receiver receiver = new Receiver() {
            @Override
            public void setProgress(long progress) {
                LOG.d(progress + " bytes sent");
            }
        };

        public ProgressHandler(Context context) {
            this.context = context;
        }

        protected Context getContext() {
            return context;
        }

        protected Receiver getReceiver() {
            return receiver;
        }

        public void onProgress(long progress) {
            // Goes through getReceiver rather than the field, so an override of getReceiver takes
            // effect here.
            getReceiver().setProgress(progress);
        }
    }
}
