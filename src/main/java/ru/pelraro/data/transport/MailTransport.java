/*
 * Builds the server commands a mailbox uses on the legacy API: folder listing, search,
 * suggestions, logout, moving, spam marking, deleting, folder cleaning, folder login and sending.
 * Most factory methods either take the login and server API out of the MailboxContext through
 * MailboxUtils or pass the context itself, wrap them in a Params object and return the new
 * command. Sending goes through a registry filled once in the constructor and keyed by message
 * type and send reason. createSendCommand looks up the strategy for a SendMessageData and has it
 * build the command. Each strategy picks its own parameters class and command class, attaches the
 * caller's progress listener and copies the message fields in through the shared fillParameters.
 */
package ru.pelraro.data.transport;

import android.content.Context;

import ru.pelraro.data.cmd.server.CleanFolder;
import ru.pelraro.data.cmd.server.DirectoriesListLegacyRequest;
import ru.pelraro.data.cmd.server.FolderLoginCommandLegacyImpl;
import ru.pelraro.data.cmd.server.FoldersLogoutLegacyCommand;
import ru.pelraro.data.cmd.server.LegacyGetSuggestionsCommand;
import ru.pelraro.data.cmd.server.LogoutMailboxCommand;
import ru.pelraro.data.cmd.server.MoveMessage;
import ru.pelraro.data.cmd.server.MoveMessagesCommand;
import ru.pelraro.data.cmd.server.NetworkOperationCommand;
import ru.pelraro.data.cmd.server.NoSpam;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.cmd.server.SearchMailsRequestCommand;
import ru.pelraro.data.cmd.server.SpamAbuse;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.cmd.AdsListCmd;
import ru.pelraro.logic.cmd.DelayResolver;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.SearchSuggestionsCommand;
import ru.pelraro.logic.cmd.attachments.UploadAttachmentsCommand;
import ru.pelraro.logic.cmd.sendmessage.ComplexSendMessageCmd;
import ru.pelraro.logic.cmd.sendmessage.DraftEditSendMailParameters;
import ru.pelraro.logic.cmd.sendmessage.DraftNewEditSendMailParameters;
import ru.pelraro.logic.cmd.sendmessage.DraftReplySendMailParameters;
import ru.pelraro.logic.cmd.sendmessage.DraftSendMailParameters;
import ru.pelraro.logic.cmd.sendmessage.ForwardSendMailParameters;
import ru.pelraro.logic.cmd.sendmessage.ForwardSendMessageCmd;
import ru.pelraro.logic.cmd.sendmessage.PlainSendMessageCmd;
import ru.pelraro.logic.cmd.sendmessage.RedirectParams;
import ru.pelraro.logic.cmd.sendmessage.RedirectSendMessageCmd;
import ru.pelraro.logic.cmd.sendmessage.ReplySendMailParameters;
import ru.pelraro.logic.cmd.sendmessage.ReplySendMessageCmd;
import ru.pelraro.logic.cmd.sendmessage.DraftReplySendMessageCmd;
import ru.pelraro.logic.cmd.sendmessage.SendMailEditableParameters;
import ru.pelraro.logic.cmd.sendmessage.SendMailParametersImpl;
import ru.pelraro.logic.cmd.sendmessage.SendMessageReason;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.logic.content.AccessRule;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.logic.content.SendMessageData;
import ru.pelraro.logic.content.impl.SendMessageActionRegistry;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.mailbox.cmd.ProgressListener;

public class MailTransport extends BaseTransport {
    /**
     * Maps each (SendMessageType, SendMessageReason) pair to the strategy that builds its send
     * command; it is filled only in the constructor and read only by createSendCommand.
     */
    private final SendMessageActionRegistry sendStrategies;


    public MailTransport() {
        // NEW_MAIL and NEW_MAIL_FROM_SHORTCUT_TO_MYSELF get the same senders. Every reply type
        // gets ReplySender for NEW_MAIL and ReplyDraftSender for DRAFT. The two SMART_REPLY_CHOICE
        // types are the only ones given DelayResolver.SMART_REPLY_CHOICE instead of DEFAULT.
        // REDIRECT is registered for NEW_MAIL only. Each register call gets its own strategy
        // instance.
        sendStrategies = new SendMessageActionRegistry();
        // Each message type and send reason gets the strategy that builds its send command
        sendStrategies.register(SendMessageType.NEW_MAIL, SendMessageReason.NEW_MAIL, new NewMailSender());
        sendStrategies.register(SendMessageType.NEW_MAIL, SendMessageReason.DRAFT, new DraftEditSender());
        sendStrategies.register(SendMessageType.NEW_MAIL_FROM_SHORTCUT_TO_MYSELF, SendMessageReason.NEW_MAIL, new NewMailSender());
        sendStrategies.register(SendMessageType.NEW_MAIL_FROM_SHORTCUT_TO_MYSELF, SendMessageReason.DRAFT, new DraftEditSender());
        sendStrategies.register(SendMessageType.REPLY, SendMessageReason.NEW_MAIL, new ReplySender(DelayResolver.DEFAULT));
        sendStrategies.register(SendMessageType.REPLY, SendMessageReason.DRAFT, new ReplyDraftSender(DelayResolver.DEFAULT));
        sendStrategies.register(SendMessageType.REPLY_ALL, SendMessageReason.NEW_MAIL, new ReplySender(DelayResolver.DEFAULT));
        sendStrategies.register(SendMessageType.REPLY_ALL, SendMessageReason.DRAFT, new ReplyDraftSender(DelayResolver.DEFAULT));
        sendStrategies.register(SendMessageType.SMART_REPLY, SendMessageReason.NEW_MAIL, new ReplySender(DelayResolver.DEFAULT));
        sendStrategies.register(SendMessageType.SMART_REPLY, SendMessageReason.DRAFT, new ReplyDraftSender(DelayResolver.DEFAULT));
        sendStrategies.register(SendMessageType.STAGE_SMART_REPLY, SendMessageReason.NEW_MAIL, new ReplySender(DelayResolver.DEFAULT));
        sendStrategies.register(SendMessageType.STAGE_SMART_REPLY, SendMessageReason.DRAFT, new ReplyDraftSender(DelayResolver.DEFAULT));
        sendStrategies.register(SendMessageType.SMART_REPLY_CHOICE, SendMessageReason.NEW_MAIL, new ReplySender(DelayResolver.SMART_REPLY_CHOICE));
        sendStrategies.register(SendMessageType.SMART_REPLY_CHOICE, SendMessageReason.DRAFT, new ReplyDraftSender(DelayResolver.SMART_REPLY_CHOICE));
        sendStrategies.register(SendMessageType.STAGE_SMART_REPLY_CHOICE, SendMessageReason.NEW_MAIL, new ReplySender(DelayResolver.SMART_REPLY_CHOICE));
        sendStrategies.register(SendMessageType.STAGE_SMART_REPLY_CHOICE, SendMessageReason.DRAFT, new ReplyDraftSender(DelayResolver.SMART_REPLY_CHOICE));
        sendStrategies.register(SendMessageType.REDIRECT, SendMessageReason.NEW_MAIL, new RedirectSender());
        sendStrategies.register(SendMessageType.FORWARD, SendMessageReason.NEW_MAIL, new ForwardSender());
        sendStrategies.register(SendMessageType.FORWARD, SendMessageReason.DRAFT, new DraftNewEditSender());
        sendStrategies.register(SendMessageType.DRAFT, SendMessageReason.NEW_MAIL, new DraftSender());
        sendStrategies.register(SendMessageType.DRAFT, SendMessageReason.DRAFT, new DraftEditSender());
    }

    @Override
    public Command<?, ?> createLoadFoldersCommand(Context context, MailboxContext mailbox) {
        // The login and server API are read from the mailbox context here rather than passing the
        // context itself, as the request's Params takes only these two values.
        return new DirectoriesListLegacyRequest(context, new DirectoriesListLegacyRequest.Params(MailboxUtils.getLogin(mailbox), MailboxUtils.toServerApi(mailbox)));
    }


    @Override
    public MailboxCommand createSendCommand(Context context, MailboxContext mailbox, SendMessageData data, ProgressListener<UploadAttachmentsCommand.ProgressData> listener) {
        // The strategy is chosen by both the type and the reason of the data, so a FORWARD sent as
        // NEW_MAIL goes to ForwardSender, while the same FORWARD with reason DRAFT goes to
        // DraftNewEditSender. Only pairs registered in the constructor have a strategy here, so a
        // REDIRECT with reason DRAFT has none of its own.
        return sendStrategies.find(data.getSendMessageType(), data.getSendMessageReason()).create(context, mailbox, data, listener);
    }

    @Override
    public Command<?, ?> createSearchCommand(Context context, MailboxContext mailboxContext, int limit, int offset, int page, int folder, MailboxSearch mailboxSearch) {
        // pages hold 100 entries and are numbered from 1
        int pageNumber = (limit + page + 100) / 100;
        // The page size passed on is fixed at 100, whatever limit the caller gave; the folder and
        // search criteria go through unchanged.
        SearchMailsRequestCommand.Params params = new SearchMailsRequestCommand.Params(pageNumber, 100, folder, mailboxSearch, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
        return new SearchMailsRequestCommand(context, params);
    }

    @Override
    public Command<?, ?> createSearchSuggestionsCommand(Context context, MailboxContext mailboxContext) {
        return new SearchSuggestionsCommand(context, mailboxContext);
    }

    @Override
    public AdsListCmd createSuggestionsCommand(Context context, MailboxContext mailboxContext, String query) {
        // The suggestions request is built for the query and account, then handed to AdsListCmd,
        // which is what the caller gets back, so the legacy command runs inside that wrapper.
        LegacyGetSuggestionsCommand cmd = new LegacyGetSuggestionsCommand(context, new LegacyGetSuggestionsCommand.Params(query, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext)));
        return new AdsListCmd(context, mailboxContext, cmd);
    }

    @Override
    public Command<?, ?> createBatchSmartStatusCommand(Context context, LoadMailsParams<Long> mailsParams, RequestInitiator initiator) {
        return new NetworkOperationCommand();
    }

    @Override
    public Command<?, ?> createLogoutCommand(Context context, MailboxProfile profile) {
        // Logout works from the MailboxProfile, not from a MailboxContext like the other factory
        // methods.
        return new LogoutMailboxCommand(context, profile);
    }

    @Override
    public Command<?, ? extends CommandStatus<?>> createMoveMessagesCommand(Context context, MailboxContext mailboxContext, MailBoxFolder folder, String[] ids) {
        // The folder's id is what goes into the move Params, not the folder object. The cast to
        // raw Command lets the result fit the declared return type; it is unchecked, so the status
        // type is not verified at compile time.
        return (Command) new MoveMessagesCommand(context, new MoveMessage.Params(mailboxContext, folder.getId(), ids));
    }

    @Override
    public Command<?, ? extends CommandStatus<?>> createMoveMessagesToSpamCommand(Context context, MailboxContext mailboxContext, String[] ids) {
        // Marking as spam is its own SpamAbuse command, not a folder move; the mailbox context and
        // ids go to it together.
        return new SpamAbuse(context, new SpamAbuse.Params(mailboxContext, ids));
    }

    @Override
    public Command<?, ? extends CommandStatus<?>> createMoveMessagesToInboxCommand(Context context, MailboxContext mailboxContext, String[] ids) {
        // NoSpam is the reverse of SpamAbuse and takes the same mailbox context and id array.
        return new NoSpam(context, new NoSpam.Params(mailboxContext, ids));
    }

    @Override
    public Command<?, ? extends CommandStatus<?>> createDeleteMessagesCommand(Context context, MailboxContext mailboxContext, String[] ids) {
        // The legacy API has no delete call; a delete is a move to the trash folder.
        return (Command) new MoveMessagesCommand(context, new MoveMessage.Params(mailboxContext, 500002L, ids));
    }

    @Override
    public Command<?, ?> createCleanFolderCommand(Context context, MailboxContext mailboxContext, long folderId) {
        // The whole folder is addressed by id alone; no message ids are passed.
        return new CleanFolder(context, new CleanFolder.Params(mailboxContext, folderId));
    }

    @Override
    public Command<?, ?> createFolderLoginCommand(Context context, MailboxContext mailboxContext, AccessRule accessRule) {
        // The access rule goes into the Params together with the mailbox context for the folder
        // login request.
        return new FolderLoginCommandLegacyImpl(context, new FolderLoginCommandLegacyImpl.Params(mailboxContext, accessRule));
    }

    @Override
    public Command<?, ?> createEmailCommand(Context context, MailboxContext mailboxContext) {
        // Builds a FoldersLogoutLegacyCommand from the login and server API, the same two values
        // the folder listing request uses.
        return new FoldersLogoutLegacyCommand(context, new FoldersLogoutLegacyCommand.Params(MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext)));
    }

    /**
     * This is the only strategy whose parameters are built from the login and server API and not
     * from the mailbox context, and the only one that returns a ComplexSendMessageCmd. It serves
     * NEW_MAIL and NEW_MAIL_FROM_SHORTCUT_TO_MYSELF with reason NEW_MAIL.
     */
    private static class NewMailSender extends SendStrategy {
        @Override
        public MailboxCommand create(Context context, MailboxContext mailbox, SendMessageData data, ProgressListener<UploadAttachmentsCommand.ProgressData> listener) {
            SendMailEditableParameters parameters = new SendMailParametersImpl(MailboxUtils.getLogin(mailbox), MailboxUtils.toServerApi(mailbox));
            parameters.setProgressListener(listener);
            fillParameters(data, parameters);
            return new ComplexSendMessageCmd(context, mailbox, parameters, DelayResolver.DEFAULT);
        }
    }

    /**
     * Serves reason DRAFT for NEW_MAIL, NEW_MAIL_FROM_SHORTCUT_TO_MYSELF and DRAFT. It returns a
     * PlainSendMessageCmd like DraftNewEditSender and DraftSender; the three differ only in the
     * parameters class.
     */
    private static class DraftEditSender extends SendStrategy {
        @Override
        public MailboxCommand create(Context context, MailboxContext mailbox, SendMessageData data, ProgressListener<UploadAttachmentsCommand.ProgressData> listener) {
            SendMailEditableParameters parameters = new DraftEditSendMailParameters(mailbox);
            parameters.setProgressListener(listener);
            fillParameters(data, parameters);
            return new PlainSendMessageCmd(context, mailbox, parameters, DelayResolver.DEFAULT);
        }
    }

    /**
     * Registered only for FORWARD with reason DRAFT, so a forward saved as a draft is sent as a
     * plain command built on DraftNewEditSendMailParameters rather than through
     * ForwardSendMessageCmd.
     */
    private static class DraftNewEditSender extends SendStrategy {

        @Override
        public MailboxCommand create(Context context, MailboxContext mailbox, SendMessageData data, ProgressListener<UploadAttachmentsCommand.ProgressData> listener) {
            SendMailEditableParameters parameters = new DraftNewEditSendMailParameters(mailbox);
            parameters.setProgressListener(listener);
            fillParameters(data, parameters);
            return new PlainSendMessageCmd(context, mailbox, parameters, DelayResolver.DEFAULT);
        }
    }

    /**
     * One class covers REPLY, REPLY_ALL, SMART_REPLY, STAGE_SMART_REPLY and both
     * SMART_REPLY_CHOICE types when the reason is NEW_MAIL; only the delay resolver passed in at
     * registration tells them apart.
     */
    private static class ReplySender extends SendStrategy {
        /**
         * Set once at registration and passed on unchanged to every ReplySendMessageCmd this
         * instance builds.
         */
        private final DelayResolver delayResolver;

        private ReplySender(DelayResolver delayResolver) {
            this.delayResolver = delayResolver;
        }


        @Override
        public MailboxCommand create(Context context, MailboxContext mailbox, SendMessageData data, ProgressListener<UploadAttachmentsCommand.ProgressData> listener) {
            SendMailEditableParameters parameters = new ReplySendMailParameters(mailbox);
            parameters.setProgressListener(listener);
            fillParameters(data, parameters);
            return new ReplySendMessageCmd(context, mailbox, parameters, delayResolver);
        }
    }

    /**
     * This is the draft counterpart of ReplySender. It pairs DraftReplySendMailParameters with
     * DraftReplySendMessageCmd and keeps the delay resolver given at registration.
     */
    private static class ReplyDraftSender extends SendStrategy {
        /**
         * Holds DEFAULT or SMART_REPLY_CHOICE, as chosen in the constructor of the transport, and
         * is handed to each DraftReplySendMessageCmd.
         */
        private final DelayResolver delayResolver;

        private ReplyDraftSender(DelayResolver delayResolver) {
            this.delayResolver = delayResolver;
        }

        @Override
        public MailboxCommand create(Context context, MailboxContext mailbox, SendMessageData data, ProgressListener<UploadAttachmentsCommand.ProgressData> listener) {
            SendMailEditableParameters parameters = new DraftReplySendMailParameters(mailbox);
            parameters.setProgressListener(listener);
            fillParameters(data, parameters);
            return new DraftReplySendMessageCmd(context, mailbox, parameters, delayResolver);
        }
    }

    /**
     * The only strategy for REDIRECT; it fills RedirectParams with the same fields as every other
     * send and runs RedirectSendMessageCmd with the default delay.
     */
    private static class RedirectSender extends SendStrategy {
        @Override
        public MailboxCommand create(Context context, MailboxContext mailbox, SendMessageData data, ProgressListener<UploadAttachmentsCommand.ProgressData> listener) {
            SendMailEditableParameters parameters = new RedirectParams(mailbox);
            parameters.setProgressListener(listener);
            fillParameters(data, parameters);
            return new RedirectSendMessageCmd(context, mailbox, parameters, DelayResolver.DEFAULT);
        }
    }

    /**
     * Handles FORWARD with reason NEW_MAIL only; the draft case of a forward goes to
     * DraftNewEditSender.
     */
    private static class ForwardSender extends SendStrategy {
        @Override
        public MailboxCommand create(Context context, MailboxContext mailbox, SendMessageData data, ProgressListener<UploadAttachmentsCommand.ProgressData> listener) {
            SendMailEditableParameters parameters = new ForwardSendMailParameters(mailbox);
            parameters.setProgressListener(listener);
            fillParameters(data, parameters);
            return new ForwardSendMessageCmd(context, mailbox, parameters, DelayResolver.DEFAULT);
        }
    }

    /**
     * Handles type DRAFT with reason NEW_MAIL, building DraftSendMailParameters. A DRAFT sent with
     * reason DRAFT goes to DraftEditSender.
     */
    private static class DraftSender extends SendStrategy {
        @Override
        public MailboxCommand create(Context context, MailboxContext mailbox, SendMessageData data, ProgressListener<UploadAttachmentsCommand.ProgressData> listener) {
            SendMailEditableParameters parameters = new DraftSendMailParameters(mailbox);
            parameters.setProgressListener(listener);
            fillParameters(data, parameters);
            return new PlainSendMessageCmd(context, mailbox, parameters, DelayResolver.DEFAULT);
        }
    }

    /**
     * Base for every strategy registered in the constructor. It gives them one shared way to copy
     * SendMessageData into their parameters, so a field added to the message needs only one change
     * here.
     */
    private abstract static class SendStrategy implements SendMessageActionRegistry.SendMessageAction {
        protected void fillParameters(SendMessageData data, SendMailEditableParameters parameters) {
            // Twelve values are copied one by one, from message ids and bodies through subject,
            // recipients, sender and account to attachments; the subclass supplies the parameters
            // object and the progress listener.
            parameters.setSendingModeMessageId(data.getSendingModeMessageId());
            parameters.setBundleMessageId(data.getBundleMessageId());
            parameters.setMessageBodyPlain(data.getMessageBodyPlain());
            parameters.setMessageBodyHtml(data.getMessageBodyHtml());
            parameters.setSubject(data.getSubject());
            parameters.setCc(data.getCc());
            parameters.setBcc(data.getBcc());
            parameters.setTo(data.getTo());
            parameters.setFrom(data.getFrom());
            // The account set on the parameters is the login from the message data, not the one in
            // the mailbox context.
            parameters.setAccount(data.getLogin());
            // createAttachmentsEditor is called once per fill, so each command built by a strategy
            // gets the editor returned by that call.
            parameters.setAttachmentsEditor(data.createAttachmentsEditor());
            parameters.setHasInlineAttaches(data.isHasInlineAttaches());
        }
    }

}
