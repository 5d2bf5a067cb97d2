/*
 * Removes a message's attachments on the server one at a time, using the login and server API
 * derived from the mailbox context. The constructor queues a removal for the first file id. Each
 * removal that succeeds queues the next pending id, so a failed removal ends the chain and leaves
 * the remaining ids untouched.
 */
package ru.pelraro.logic.cmd.attachments;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import ru.pelraro.data.cmd.server.RemoveAttachmentCmd;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AttachmentsRemover")
public class RemoveAttachmentsCommand extends AuthorizedCommandImpl {

    protected static final Log log = Log.getLog(RemoveAttachmentsCommand.class);

    private final String messageId;
    /**
     * Ids not yet sent. They are polled from the head, so removals follow the order of the given
     * list.
     */
    private final LinkedList<String> pendingFileIds = new LinkedList<>();

    protected RemoveAttachmentsCommand(Context context, MailboxContext mailboxContext,
                                       String messageId, List<String> fileIds) {
        super(context, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
        this.messageId = messageId;
        pendingFileIds.addAll(fileIds);
        // With an empty list, poll gives null, and a removal for that null id is still queued.
        String fileId = pendingFileIds.poll();
        addCommand(new RemoveNextAttachment(this.context,
                new RemoveAttachmentCmd.Params(mailboxContext, this.messageId, fileId)));
    }

    private class RemoveNextAttachment extends RemoveAttachmentCmd {

        public RemoveNextAttachment(Context context, Params params) {
            super(context, params);
        }

        @Override
        protected void onDone() {
            if (statusOK()) {
                RemoveAttachmentsCommand.log.d("Attachment with id '" + ((Params) getParams()).getFileId() +
                        "' has been removed successfully");
                if (!pendingFileIds.isEmpty()) {
                    // The mailbox context is taken from the finished step's params. The next step
                    // is added to the outer command's queue.
                    RemoveAttachmentsCommand.this.addCommand(new RemoveNextAttachment(
                            RemoveAttachmentsCommand.this.context,
                            new RemoveAttachmentCmd.Params(
                                    ((Params) getParams()).getMailboxContext(),
                                    RemoveAttachmentsCommand.this.messageId,
                                    pendingFileIds.poll()
                            )));
                }
            }
        }
    }
}
