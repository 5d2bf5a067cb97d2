/*
 * Builds the IMAP-specific commands the transport layer asks for through TornadoCommandFactory,
 * making a new command object on each call. Loading, moving, deleting, searching and preview
 * requests map straight to IMAP command classes, while several operations return a plain
 * NetworkOperationCommand and others throw. Sending goes through a SendMessageActionRegistry
 * filled once per factory instance. createSendCommand looks up the strategy for the message's type
 * and reason. That strategy builds its own parameters object, copies the shared fields through
 * BaseSendStrategy.fillParameters and wraps them in a send command, with a delay taken from a
 * DelayResolver.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.data.cmd.AttachCommands;
import ru.pelraro.data.cmd.server.NetworkOperationCommand;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.data.transport.TornadoCommandFactory;
import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.cmd.LoadPreviewCommand;
import ru.pelraro.imageloader.cmd.PreviewStreamCommand;
import ru.pelraro.logic.cmd.AdsListCmd;
import ru.pelraro.logic.cmd.DelayResolver;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.MarkNoSpamRequest;
import ru.pelraro.logic.cmd.MarkSpamFolderRequest;
import ru.pelraro.logic.cmd.MarkSpamRequest;
import ru.pelraro.logic.cmd.attachments.UploadAttachmentsCommand.ProgressData;
import ru.pelraro.logic.cmd.sendmessage.DraftEditSendMailParameters;
import ru.pelraro.logic.cmd.sendmessage.DraftNewEditSendMailParameters;
import ru.pelraro.logic.cmd.sendmessage.DraftReplySendMailParameters;
import ru.pelraro.logic.cmd.sendmessage.DraftSendMailParameters;
import ru.pelraro.logic.cmd.sendmessage.ForwardSendMailParameters;
import ru.pelraro.logic.cmd.sendmessage.ReplySendMailParameters;
import ru.pelraro.logic.cmd.sendmessage.SendMailEditableParameters;
import ru.pelraro.logic.cmd.sendmessage.SendMailParametersImpl;
import ru.pelraro.logic.cmd.sendmessage.SendMessageReason;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.logic.content.AccessRule;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.logic.content.SendMessageData;
import ru.pelraro.logic.content.impl.SendMessageActionRegistry;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.ui.fragments.settings.SettingsActivity;

public class ImapCommandFactory implements TornadoCommandFactory {
    /**
     * Each factory instance owns its own registry, which the instance initializer below fills
     * during construction.
     */
    private final SendMessageActionRegistry sendStrategies = new SendMessageActionRegistry();

    {
        // Each of the nine message types is registered for both NEW_MAIL and DRAFT reasons, giving
        // 18 entries. createSendCommand depends on the pair a caller sends being among them.
        sendStrategies.register(SendMessageType.NEW_MAIL, SendMessageReason.NEW_MAIL, new NewMailSendStrategy());
        sendStrategies.register(SendMessageType.NEW_MAIL, SendMessageReason.DRAFT, new DraftEditSendStrategy());
        // Reply-family strategies take their DelayResolver as an argument instead of fixing it, so
        // the same two classes serve every reply type with a different delay source.
        sendStrategies.register(SendMessageType.REPLY, SendMessageReason.NEW_MAIL, new ReplySendStrategy(DelayResolver.DEFAULT));
        sendStrategies.register(SendMessageType.REPLY, SendMessageReason.DRAFT, new DraftReplySendStrategy(DelayResolver.DEFAULT));
        sendStrategies.register(SendMessageType.REPLY_ALL, SendMessageReason.NEW_MAIL, new ReplySendStrategy(DelayResolver.DEFAULT));
        sendStrategies.register(SendMessageType.REPLY_ALL, SendMessageReason.DRAFT, new DraftReplySendStrategy(DelayResolver.DEFAULT));
        sendStrategies.register(SendMessageType.SMART_REPLY, SendMessageReason.NEW_MAIL, new ReplySendStrategy(DelayResolver.DEFAULT));
        sendStrategies.register(SendMessageType.SMART_REPLY, SendMessageReason.DRAFT, new DraftReplySendStrategy(DelayResolver.DEFAULT));
        sendStrategies.register(SendMessageType.STAGE_SMART_REPLY, SendMessageReason.NEW_MAIL, new ReplySendStrategy(DelayResolver.DEFAULT));
        sendStrategies.register(SendMessageType.STAGE_SMART_REPLY, SendMessageReason.DRAFT, new DraftReplySendStrategy(DelayResolver.DEFAULT));
        // The two SMART_REPLY_CHOICE types differ from the other reply types only in the resolver
        // passed, which sets the delay handed to the resulting command.
        sendStrategies.register(SendMessageType.SMART_REPLY_CHOICE, SendMessageReason.NEW_MAIL, new ReplySendStrategy(DelayResolver.SMART_REPLY_CHOICE));
        sendStrategies.register(SendMessageType.SMART_REPLY_CHOICE, SendMessageReason.DRAFT, new DraftReplySendStrategy(DelayResolver.SMART_REPLY_CHOICE));
        sendStrategies.register(SendMessageType.STAGE_SMART_REPLY_CHOICE, SendMessageReason.NEW_MAIL, new ReplySendStrategy(DelayResolver.SMART_REPLY_CHOICE));
        sendStrategies.register(SendMessageType.STAGE_SMART_REPLY_CHOICE, SendMessageReason.DRAFT, new DraftReplySendStrategy(DelayResolver.SMART_REPLY_CHOICE));
        sendStrategies.register(SendMessageType.FORWARD, SendMessageReason.NEW_MAIL, new ForwardSendStrategy());
        sendStrategies.register(SendMessageType.FORWARD, SendMessageReason.DRAFT, new DraftNewEditSendStrategy());
        sendStrategies.register(SendMessageType.DRAFT, SendMessageReason.NEW_MAIL, new DraftSendStrategy());
        sendStrategies.register(SendMessageType.DRAFT, SendMessageReason.DRAFT, new DraftEditSendStrategy());
    }

    @Override
    public boolean isValidAccessKey(String accessKey) {
        // A new converter is made on each call, so the factory keeps no converter state between
        // checks.
        return new ImapValuesConverter().isValidKey(accessKey);
    }

    @Override
    public Command<?, ?> createLoadFoldersCommand(Context context, MailboxContext mailboxContext) {
        return new LoadFolderCommand(context, mailboxContext);
    }

    @Override
    public Command<?, ?> createLoadMailsCommand(Context context, LoadMailsParams<Long> params, RequestInitiator requestInitiator) {
        return new ImapFoldersAndMessagesLoader(context, params, requestInitiator);
    }

    @Override
    public Command<?, ?> createLoadMessageCommand(Context context, MailboxContext mailboxContext, String folderId, RequestInitiator requestInitiator) {
        return new ImapLoadMessageGroup(context, mailboxContext, folderId);
    }

    @Override
    public Command<?, ?> createAttachRequestCommand(Context context, MailboxContext mailboxContext, String folderId, String messageId, AttachInformation attachInformation, ProgressListener<AttachCommands.Size> progressListener) {
        // Because of the cast to Attach, any AttachInformation passed here must be an Attach, or a
        // ClassCastException is thrown before a command exists.
        return new ImapLoadAttachGroup(context, mailboxContext, folderId, messageId, (Attach) attachInformation, progressListener);
    }

    @Override
    public List<Command<?, ?>> createMailboxCommands(Context context, MailboxContext mailboxContext, boolean isUnread) {
        // Returns the four commands in this fixed order in a list from Arrays.asList, whose size
        // cannot change. Callers may replace entries but not add or remove them. isUnread reaches
        // the three request commands but not MarkSpamCommand.
        return Arrays.asList(
                new MarkSpamCommand(context, mailboxContext),
                new MarkSpamRequest(context, mailboxContext, isUnread),
                new MarkNoSpamRequest(context, mailboxContext, isUnread),
                new MarkSpamFolderRequest(context, mailboxContext, isUnread)
        );
    }

    @Override
    public Command<?, ? extends CommandStatus<?>> createMoveMessagesCommand(Context context, MailboxContext mailboxContext, MailBoxFolder folder, String[] ids) {
        // A folder id of -1 means moving to no folder, which is handled as deletion instead of a
        // move.
        // The IMAP groups finish with a CommandStatus, though their declared result is Object.
        return (Command) (folder.getId() != -1L ?
                new ImapMoveAndRetraceCommand(context, mailboxContext, folder, ids) :
                new ImapDeleteMessagesGroup(context, mailboxContext, ids));
    }

    @Override
    public Command<?, ? extends CommandStatus<?>> createDeleteMessagesCommand(Context context, MailboxContext mailboxContext, String[] ids) {
        // This is the same unchecked cast as in createMoveMessagesCommand, which lets the delete
        // group satisfy the CommandStatus-bounded return type.
        return (Command) new ImapDeleteMessagesGroup(context, mailboxContext, ids);
    }

    @Override
    public Command<?, ? extends CommandStatus<?>> createMoveMessagesToSpamCommand(Context context, MailboxContext mailboxContext, String[] ids) {
        // For IMAP, a move to spam is a MoveMailsCommand over the given ids, cast the same way as
        // the groups above.
        return (Command) new MoveMailsCommand(context, mailboxContext, ids);
    }

    @Override
    public Command<?, ?> createCleanFolderCommand(Context context, MailboxContext mailboxContext, long id) {
        return new ImapClearFolderGroup(context, mailboxContext, id);
    }

    @Override
    public Command<?, ? extends CommandStatus<?>> createUnsubscribeCommand(Context context, MailboxContext mailboxContext, String[] ids) {
        // Unsupported for IMAP. This method, createMoveMessagesToInboxCommand,
        // createSearchSuggestionsCommand and createSuggestionsCommand each throw without
        // conditions, so callers must not request these operations for an IMAP account.
        throw new RuntimeException("Not supported for IMAP");
    }

    @Override
    public Command<?, ? extends CommandStatus<?>> createMoveMessagesToInboxCommand(Context context, MailboxContext mailboxContext, String[] ids) {
        throw new RuntimeException("Not supported for IMAP");
    }

    @Override
    public MailboxCommand createSendCommand(Context context, MailboxContext mailboxContext, SendMessageData sendMessageData, ProgressListener progressListener) {
        // Type and reason are both read from sendMessageData to pick one of the registered
        // strategies. The chosen strategy alone decides the parameters class, the command class
        // and the delay. The listener is passed on raw, and each strategy stores it on its
        // parameters.
        return sendStrategies.find(sendMessageData.getSendMessageType(), sendMessageData.getSendMessageReason())
                .create(context, mailboxContext, sendMessageData, progressListener);
    }

    @Override
    public Command<?, ?> createSearchCommand(Context context, MailboxContext mailboxContext, int limit, int start, int bulkSize, int singeSize, MailboxSearch search) {
        // Integer division gives floor((limit + bulkSize) / 100) + 1. For example, limit 50 and
        // bulkSize 20 give (50 + 20 + 100) / 100 = 1, and limit 250 and bulkSize 50 give 400 / 100
        // = 4.
        int step = (limit + bulkSize + 100) / 100;
        return new ImapSearchWithFoldersCommand(context, mailboxContext, step, start, search);
    }

    @Override
    public Command<?, ?> createSearchSuggestionsCommand(Context context, MailboxContext mailboxContext) {
        throw new RuntimeException("Not supported for IMAP");
    }

    @Override
    public AdsListCmd createSuggestionsCommand(Context context, MailboxContext mailboxContext, String folder) {
        throw new RuntimeException("Not supported for IMAP");
    }

    @Override
    public LoadPreviewCommand createLoadPreviewCommand(Context context, MailboxContext mailboxContext, ImageParameters params, OutputStream outputSteam) {
        // The preview parameters combine the key, ETag and max age from the image parameters with
        // the login and server API derived from the mailbox context. Bytes go to the caller's
        // stream, and the cache time is read from settings on each call.
        return new PreviewStreamCommand(
                outputSteam,
                context,
                new LoadPreviewCommand.Params(
                        params.getKey(),
                        params.getEtag(),
                        params.getMaxAge(),
                        MailboxUtils.getLogin(mailboxContext),
                        MailboxUtils.toServerApi(mailboxContext)),
                SettingsActivity.getCacheTime(context));
    }

    @Override
    public Command<?, ?> createLoadThreadsCommand(Context context, LoadMailsParams<Long> params, RequestInitiator requestInitiator) {
        // Thread loading, batch smart status, folder login, email and logout all return a bare
        // NetworkOperationCommand instead of an IMAP command.
        return new NetworkOperationCommand();
    }

    @Override
    public Command<?, ?> createBatchSmartStatusCommand(Context context, LoadMailsParams<Long> params, RequestInitiator requestInitiator) {
        return new NetworkOperationCommand();
    }

    @Override
    public Command<?, ?> createFolderLoginCommand(Context context, MailboxContext mailboxContext, AccessRule accessRule) {
        return new NetworkOperationCommand();
    }

    @Override
    public Command<?, ?> createEmailCommand(Context context, MailboxContext mailboxContext) {
        return new NetworkOperationCommand();
    }

    @Override
    public Command<?, ?> createLogoutCommand(Context context, MailboxProfile profile) {
        return new NetworkOperationCommand();
    }

    /**
     * Registered for NEW_MAIL with reason NEW_MAIL. Unlike the other strategies, it builds
     * SendMailParametersImpl from the login and server API rather than from the whole mailbox
     * context.
     */
    private static class NewMailSendStrategy extends BaseSendStrategy {
        @Override
        public MailboxCommand create(Context context, MailboxContext mailboxContext, SendMessageData sendMessageData, ProgressListener<ProgressData> progressListener) {
            SendMailEditableParameters parameters = new SendMailParametersImpl(MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
            // Every strategy follows the same steps: create parameters of its own class, set the
            // progress listener, then copy the shared fields with fillParameters before the
            // command is built.
            parameters.setProgressListener(progressListener);
            fillParameters(sendMessageData, parameters);
            return new ImapConditionalSendCommand(context, mailboxContext, parameters, DelayResolver.DEFAULT.resolve(context));
        }
    }

    /**
     * Shared by the NEW_MAIL and DRAFT types with reason DRAFT. It wraps
     * DraftEditSendMailParameters in ImapFullSendCommand.
     */
    private static class DraftEditSendStrategy extends BaseSendStrategy {
        @Override
        public MailboxCommand create(Context context, MailboxContext mailboxContext, SendMessageData sendMessageData, ProgressListener<ProgressData> progressListener) {
            SendMailEditableParameters parameters = new DraftEditSendMailParameters(mailboxContext);
            parameters.setProgressListener(progressListener);
            fillParameters(sendMessageData, parameters);
            return new ImapFullSendCommand(context, mailboxContext, parameters, DelayResolver.DEFAULT.resolve(context));
        }
    }

    /**
     * Registered only for FORWARD with reason DRAFT.
     */
    private static class DraftNewEditSendStrategy extends BaseSendStrategy {
        @Override
        public MailboxCommand create(Context context, MailboxContext mailboxContext, SendMessageData sendMessageData, ProgressListener<ProgressData> progressListener) {
            SendMailEditableParameters parameters = new DraftNewEditSendMailParameters(mailboxContext);
            parameters.setProgressListener(progressListener);
            fillParameters(sendMessageData, parameters);
            return new ImapSendDraftCommand(context, mailboxContext, parameters, DelayResolver.DEFAULT.resolve(context));
        }
    }

    /**
     * Shared by REPLY, REPLY_ALL and all smart-reply types with reason NEW_MAIL. The injected
     * resolver is evaluated against the context each time create runs, not when the strategy is
     * registered.
     */
    private static class ReplySendStrategy extends BaseSendStrategy {
        private final DelayResolver delayResolver;

        private ReplySendStrategy(DelayResolver delayResolver) {
            this.delayResolver = delayResolver;
        }

        @Override
        public MailboxCommand create(Context context, MailboxContext mailboxContext, SendMessageData sendMessageData, ProgressListener<ProgressData> progressListener) {
            SendMailEditableParameters parameters = new ReplySendMailParameters(mailboxContext);
            parameters.setProgressListener(progressListener);
            fillParameters(sendMessageData, parameters);
            return new ImapConditionalSeenCommand(context, mailboxContext, parameters, delayResolver.resolve(context));
        }
    }

    /**
     * Draft counterpart of ReplySendStrategy, registered for the same types with reason DRAFT. It
     * also resolves its delay on each create call.
     */
    private static class DraftReplySendStrategy extends BaseSendStrategy {
        private final DelayResolver delayResolver;

        private DraftReplySendStrategy(DelayResolver delayResolver) {
            this.delayResolver = delayResolver;
        }

        @Override
        public MailboxCommand create(Context context, MailboxContext mailboxContext, SendMessageData sendMessageData, ProgressListener<ProgressData> progressListener) {
            SendMailEditableParameters parameters = new DraftReplySendMailParameters(mailboxContext);
            parameters.setProgressListener(progressListener);
            fillParameters(sendMessageData, parameters);
            return new ImapMarkDraftSeenCommand(context, mailboxContext, parameters, delayResolver.resolve(context));
        }
    }

    /**
     * Registered only for FORWARD with reason NEW_MAIL.
     */
    private static class ForwardSendStrategy extends BaseSendStrategy {
        @Override
        public MailboxCommand create(Context context, MailboxContext mailboxContext, SendMessageData sendMessageData, ProgressListener<ProgressData> progressListener) {
            SendMailEditableParameters parameters = new ForwardSendMailParameters(mailboxContext);
            parameters.setProgressListener(progressListener);
            fillParameters(sendMessageData, parameters);
            return new ImapMarkSeenCommandGroup(context, mailboxContext, parameters, DelayResolver.DEFAULT.resolve(context));
        }
    }

    /**
     * Registered for DRAFT with reason NEW_MAIL. It ends in the same ImapConditionalSendCommand as
     * NewMailSendStrategy, but with DraftSendMailParameters built from the mailbox context.
     */
    private static class DraftSendStrategy extends BaseSendStrategy {
        @Override
        public MailboxCommand create(Context context, MailboxContext mailboxContext, SendMessageData sendMessageData, ProgressListener<ProgressData> progressListener) {
            SendMailEditableParameters parameters = new DraftSendMailParameters(mailboxContext);
            parameters.setProgressListener(progressListener);
            fillParameters(sendMessageData, parameters);

            return new ImapConditionalSendCommand(context, mailboxContext, parameters, DelayResolver.DEFAULT.resolve(context));
        }
    }

    /**
     * Base for every strategy above. It holds no fields, so a single instance per registry entry
     * can serve any number of sends.
     */
    private static abstract class BaseSendStrategy implements SendMessageActionRegistry.SendMessageAction {
        protected void fillParameters(SendMessageData sendMessageData, SendMailEditableParameters parameters) {
            // Copies twelve values one to one, with the login becoming the account. The
            // attachments editor comes from a fresh createAttachmentsEditor call each time.
            parameters.setSendingModeMessageId(sendMessageData.getSendingModeMessageId());
            parameters.setBundleMessageId(sendMessageData.getBundleMessageId());
            parameters.setMessageBodyPlain(sendMessageData.getMessageBodyPlain());
            parameters.setMessageBodyHtml(sendMessageData.getMessageBodyHtml());
            parameters.setSubject(sendMessageData.getSubject());
            parameters.setCc(sendMessageData.getCc());
            parameters.setBcc(sendMessageData.getBcc());
            parameters.setTo(sendMessageData.getTo());
            parameters.setFrom(sendMessageData.getFrom());
            parameters.setAccount(sendMessageData.getLogin());
            parameters.setAttachmentsEditor(sendMessageData.createAttachmentsEditor());
            parameters.setHasInlineAttaches(sendMessageData.isHasInlineAttaches());
        }
    }
}
