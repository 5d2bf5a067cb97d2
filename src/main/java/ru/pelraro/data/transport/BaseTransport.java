/*
 * Provides shared command-factory implementations for transports. Each method builds a command
 * object from the caller's Context and a params object assembled from the mailbox context, the
 * app-wide load limit, the stored configuration or settings. No method here runs a command or
 * keeps state, so calls may come in any order. Factory methods not defined here are left to
 * concrete subclasses, which inherit these as defaults.
 */
package ru.pelraro.data.transport;

import android.content.Context;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.data.cmd.AttachCommands;
import ru.pelraro.data.cmd.server.AttachRequestCommand;
import ru.pelraro.data.cmd.server.MailMessageRequestCommand;
import ru.pelraro.data.cmd.server.MessagesStatusCommand;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.cmd.server.ThreadStatusCommand;
import ru.pelraro.data.cmd.server.UnsubscribeMessageCommand;
import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.cmd.LoadPreviewCommand;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.SyncChangedMailsCommand;
import ru.pelraro.logic.cmd.MarkMailsCommand;
import ru.pelraro.logic.cmd.MarkNoSpamRequest;
import ru.pelraro.logic.cmd.MarkSpamFolderRequest;
import ru.pelraro.logic.cmd.MarkSpamRequest;
import ru.pelraro.logic.cmd.PendingOperationsSyncCommand;
import ru.pelraro.logic.cmd.SendMessageService;
import ru.pelraro.logic.cmd.SyncUnsubscribeMessageRequest;
import ru.pelraro.logic.cmd.pendingsync.PendingSyncCommand;
import ru.pelraro.logic.cmd.threadmark.ThreadMarkSyncCommand;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.ui.fragments.settings.SettingsActivity;
import ru.pelraro.util.AppComponents;
import ru.pelraro.util.log.Log;

public abstract class BaseTransport implements TornadoCommandFactory {

    private static final Log LOG = Log.getLog(BaseTransport.class);

    /**
     * The page size comes from AppComponents.getLoadLimit(), read on every call rather than
     * stored. It is bundled with the caller's params and initiator into a
     * MessagesStatusCommand.Params.
     */
    @Override
    public Command<?, ?> createLoadMailsCommand(Context context, LoadMailsParams<Long> params, RequestInitiator requestInitiator) {
        return new MessagesStatusCommand(context, new MessagesStatusCommand.Params(params,
                AppComponents.from(context).getLoadLimit(), requestInitiator));
    }

    /**
     * Message-request settings are taken from the configuration current at call time via
     * getConfiguration, so each new command reflects whatever the provider returns at that moment.
     */
    @Override
    public Command<?, ?> createLoadMessageCommand(Context context, MailboxContext mailboxContext, String messageId, RequestInitiator requestInitiator) {
        return new MailMessageRequestCommand(context, new MailMessageRequestCommand.Params(
                mailboxContext, messageId, requestInitiator,
                getConfiguration(context).getMessageRequestSettings()
        ));
    }

    @Override
    public Command<?, ?> createAttachRequestCommand(Context context, MailboxContext mailboxContext, String attachId, String messageId, AttachInformation attachInformation, ProgressListener<AttachCommands.Size> sizeProgressListener) {
        // The login and the server API descriptor are both derived from mailboxContext through
        // MailboxUtils. The attach id, message id and attach information pass through unchanged,
        // and the size listener goes to the command itself rather than into the params.
        AttachRequestCommand.Params params = new AttachRequestCommand.Params(attachInformation, attachId, messageId, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
        return new AttachRequestCommand(context, params, sizeProgressListener);
    }

    /**
     * The command list is fixed in size, since Arrays.asList returns a view that rejects add and
     * remove. The flag is passed only to the mark, spam and unsubscribe requests; the
     * pending-sync, send, thread-mark and sync commands and the senders' pending moves (a spam or
     * an unsubscribe "for these senders too") do not receive it.
     */
    @Override
    public List<Command<?, ?>> createMailboxCommands(Context context, MailboxContext mailboxContext, boolean b) {
        return Arrays.asList(new PendingSyncCommand(context, mailboxContext),
                new SendMessageService(context, mailboxContext),
                new ThreadMarkSyncCommand(context, mailboxContext),
                new MarkMailsCommand(context, mailboxContext, b),
                new MarkSpamRequest(context, mailboxContext, b),
                new MarkNoSpamRequest(context, mailboxContext, b),
                new SyncUnsubscribeMessageRequest(context, mailboxContext, b),
                new MarkSpamFolderRequest(context, mailboxContext, b),
                new SyncChangedMailsCommand(context, mailboxContext),
                new PendingOperationsSyncCommand(context, mailboxContext));
    }

    /**
     * Builds the params from the mailbox context and the message ids alone, then a command over
     * them; no load limit or configuration is involved.
     */
    @Override
    public Command<?, ? extends CommandStatus<?>> createUnsubscribeCommand(Context context, MailboxContext mailboxContext, String[] messageIds) {
        UnsubscribeMessageCommand.Params params = new UnsubscribeMessageCommand.Params(mailboxContext, messageIds);
        return new UnsubscribeMessageCommand(context, params);
    }

    @Override
    public LoadPreviewCommand createLoadPreviewCommand(Context context, MailboxContext mailboxContext, ImageParameters imageParameters, OutputStream os) {
        // The output stream is handed to the command first, outside the params. Key, ETag and max
        // age come from the image parameters, login and server API from the mailbox context, and
        // the cache time from the value stored by the settings screen.
        return new LoadPreviewCommand(os, context, new LoadPreviewCommand.Params(
                imageParameters.getKey(),
                imageParameters.getEtag(),
                imageParameters.getMaxAge(),
                MailboxUtils.getLogin(mailboxContext),
                MailboxUtils.toServerApi(mailboxContext)

        ), SettingsActivity.getCacheTime(context));
    }

    @Override
    public Command<?, ?> createLoadThreadsCommand(Context context, LoadMailsParams<Long> params, RequestInitiator requestInitiator) {
        // Threads use the same load limit as mail lists, so one setting bounds both page sizes.
        int threadsLimit = AppComponents.from(context).getLoadLimit();
        return new ThreadStatusCommand(context,
                new ThreadStatusCommand.Params(params,threadsLimit,requestInitiator));
    }

    /**
     * Asks the provider for the configuration on each call; nothing is cached in this class.
     */
    private Configuration getConfiguration(Context context) {
        return ConfigurationProvider.getProvider(context).getConfiguration();
    }

    /**
     * Returns true for any cookie, null included, without inspecting it; a subclass must override
     * this to make the answer depend on the cookie.
     */
    @Override
    public boolean isValidAccessKey(String authCookie) {
        return true;
    }
}
