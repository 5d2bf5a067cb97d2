/*
 * Uploads a list of attachments for one message, one UploadAttachmentCmd per entry. All of them
 * are queued in the constructor with this command as their progress listener. Progress from the
 * running upload is added to the total of finished uploads and forwarded, with the running
 * attachment's name, to an optional listener. After each upload step, success moves the running
 * progress into the finished total. Any other outcome except a bad session or missing
 * authorization drops all remaining commands.
 */
package ru.pelraro.logic.cmd.attachments;

import android.content.Context;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.server.UploadAttachmentCmd;
import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AttachmentsUploader")
public class UploadAttachmentsCommand extends AuthorizedCommandImpl implements ProgressListener {

    private static final Log log = Log.getLog(UploadAttachmentsCommand.class);

    @Nullable
    private final ProgressListener<ProgressData> listener;
    /**
     * Progress of the running upload, as last reported.
     */
    private float currentProgress;
    /**
     * Sum of the last reported progress of uploads that finished successfully.
     */
    private float completedProgress;

    protected UploadAttachmentsCommand(Context context, MailboxContext mailboxContext,
                                       String messageId, List<MailAttacheEntry> entries,
                                       @Nullable ProgressListener<ProgressData> listener) {
        super(context, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
        this.listener = listener;
        for (MailAttacheEntry entry : entries) {
            addCommand(new UploadAttachmentCmd(context,
                    new UploadAttachmentCmd.Params(mailboxContext, messageId, entry), this));
        }
    }

    @CheckForNull
    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext commandContext) throws JSONException {
        T result = super.onExecuteCommand(command, commandContext);
        // For example, the first upload last reported 300 and succeeds, so completedProgress
        // becomes 300 and currentProgress 0. A report of 120 from the second upload is then
        // forwarded as 420.
        if (command instanceof UploadAttachmentCmd && isCompletedSuccessfully() && !isCancelled()) {
            completedProgress += currentProgress;
            currentProgress = 0;
        } else if (command instanceof UploadAttachmentCmd &&
                !(result instanceof NetworkCommandStatus.BAD_SESSION) && !(result instanceof NetworkCommandStatus.NO_AUTH)) {
            // a failed upload cancels the remaining ones unless it only needs re-authorization
            removeAllCommands();
        }
        return result;
    }

    @Override
    public void updateProgress(Object data) {
        // The data must be a Float; any other type fails the cast with ClassCastException.
        updateCurrentProgress(((Float) data));
    }

    public void updateCurrentProgress(Float newProgressData) {
        currentProgress = newProgressData;
        if (listener != null) {
            // The sum is truncated to long. The name comes from the running command, which must be
            // an UploadAttachmentCmd for the cast to hold.
            listener.updateProgress(new ProgressData(
                    (long) (completedProgress + currentProgress),
                    ((UploadAttachmentCmd) getCurrentCommand()).getAttachEntry().getFullName()
            ));
        }
    }

    public static class ProgressData {
        private final long mProgress;
        /**
         * -1 marks an unknown total, which is what hasTotal checks for.
         */
        private final long mTotal;
        private final String mAttachName;
        /**
         * True unless the third constructor is given false.
         */
        private boolean mCanStopProgress;

        public ProgressData(long progress, String attachName) {
            this(progress, attachName, -1);
        }

        public ProgressData(long progress, String attachName, long total) {
            mProgress = progress;
            mAttachName = attachName;
            mTotal = total;
            mCanStopProgress = true;
        }

        public ProgressData(long progress, String attachName, boolean canStopProgress) {
            mProgress = progress;
            mAttachName = attachName;
            mTotal = -1;
            mCanStopProgress = canStopProgress;
        }

        public String getAttachName() {
            return mAttachName;
        }

        public long getProgress() {
            return mProgress;
        }

        public long getTotal() {
            return mTotal;
        }

        public boolean hasTotal() {
            return mTotal != -1;
        }

        public boolean isStopProgressAllowed() {
            return mCanStopProgress;
        }

        @Override
        public String toString() {
            return "ProgressData{" +
                    "mProgress=" + mProgress +
                    ", mAttachName='" + mAttachName + '\'' +
                    ", mTotal=" + mTotal +
                    ", mCanStopProgress=" + mCanStopProgress +
                    '}';
        }
    }

}
