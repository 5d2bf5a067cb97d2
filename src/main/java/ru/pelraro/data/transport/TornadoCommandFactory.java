/*
 * Declares the factory that turns each mail operation into a command object: loading previews,
 * mails, threads, messages and folders, search and suggestions, moving, deleting, cleaning and
 * unsubscribing, attachment requests, folder login, sending and logout. Most methods take an
 * Android Context and a MailboxContext, plus the operation's own arguments, and return a Command
 * without running it. One method is a plain check, answering whether an access key is valid.
 */
package ru.pelraro.data.transport;

import android.content.Context;

import java.io.OutputStream;
import java.util.List;

import ru.pelraro.data.cmd.AttachCommands;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.cmd.LoadPreviewCommand;
import ru.pelraro.logic.cmd.AdsListCmd;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.attachments.UploadAttachmentsCommand;
import ru.pelraro.logic.content.AccessRule;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.SendMessageData;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.mailbox.cmd.ProgressListener;

public interface TornadoCommandFactory {

    /**
     * Unlike the other methods, this one also receives an OutputStream next to the image
     * parameters, so the caller supplies the destination object.
     */
    LoadPreviewCommand createLoadPreviewCommand(Context context, MailboxContext mailboxContext, ImageParameters previewParams, OutputStream os);
    AdsListCmd createSuggestionsCommand(Context context, MailboxContext mailboxContext, String src);
    Command<?, ?> createLogoutCommand(Context context, MailboxProfile profile);
    Command<?, ?> createLoadMailsCommand(Context context, LoadMailsParams<Long> params, RequestInitiator initiator);
    Command<?, ?> createEmailCommand(Context context, MailboxContext mailboxContext);
    /**
     * The paging values arrive as separate ints; each implementation decides which of offset,
     * limit, startOffset and items reach the command.
     */
    Command<?, ?> createSearchCommand(Context context, MailboxContext mailboxContext, int offset, int limit, int startOffset, int items, MailboxSearch mailboxSearch);
    Command<?, ?> createCleanFolderCommand(Context context, MailboxContext mailboxContext, long folder);
    Command<?, ?> createAttachRequestCommand(Context context, MailboxContext mailboxContext, String type, String name, AttachInformation attachment, ProgressListener<AttachCommands.Size> progressListener);
    Command<?, ?> createLoadMessageCommand(Context context, MailboxContext mailboxContext, String param, RequestInitiator requestInitiator);
    /**
     * The move, spam, inbox, delete and unsubscribe methods narrow the result to a CommandStatus
     * subtype, so callers can read their status without knowing the concrete command.
     */
    Command<?, ? extends CommandStatus<?>> createMoveMessagesCommand(Context context, MailboxContext mailboxContext, MailBoxFolder folderTo, String[] messagesIds);
    Command<?, ?> createFolderLoginCommand(Context context, MailboxContext mailboxContext, AccessRule accessRule);
    Command<?, ? extends CommandStatus<?>> createMoveMessagesToSpamCommand(Context context, MailboxContext mailboxContext, String[] messagesIds);
    /**
     * Returns a MailboxCommand rather than a Command, and the progress listener is typed to upload
     * progress data.
     */
    MailboxCommand createSendCommand(Context context, MailboxContext mailboxContext, SendMessageData params, ProgressListener<UploadAttachmentsCommand.ProgressData> progressListener);

    /**
     * Not a factory method: it returns only a yes or no for the given key.
     */
    boolean isValidAccessKey(String accessKey);

    Command<?, ?> createLoadThreadsCommand(Context context, LoadMailsParams<Long> params, RequestInitiator initiator);

    Command<?, ?> createSearchSuggestionsCommand(Context context, MailboxContext mailboxContext);

    Command<?, ? extends CommandStatus<?>> createMoveMessagesToInboxCommand(Context context, MailboxContext mailboxContext, String[] messagesIds);
    Command<?, ?> createLoadFoldersCommand(Context context, MailboxContext mailboxContext);

    Command<?, ? extends CommandStatus<?>> createDeleteMessagesCommand(Context context, MailboxContext mailboxContext, String[] messagesIds);

    /**
     * Returns several commands at once; the cloud flag is passed through for the implementation to
     * use.
     */
    List<Command<?, ?>> createMailboxCommands(Context context, MailboxContext mailboxContext, boolean cloud);

    Command<?, ?> createBatchSmartStatusCommand(Context context, LoadMailsParams<Long> params, RequestInitiator initiator);

    Command<?, ? extends CommandStatus<?>> createUnsubscribeCommand(Context context, MailboxContext mailboxContext, String[] messageIds);
}
