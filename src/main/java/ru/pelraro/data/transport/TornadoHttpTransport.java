/*
 * Builds server command objects for mailbox operations, mostly by wrapping the arguments in a
 * command-specific Params object. Sending is table-driven: the instance initializer fills
 * sendStrategies with one action per message type and send reason, and createSendCommand looks up
 * that pair and delegates to it. Every action except the redirect one extends BaseSendStrategy.
 * That base copies SendMessageData into TornadoSendEditableParams, lets subclasses add the reply,
 * forward or draft id, and may attach a block quote built by BodyHtmlCallable through a
 * ConnectionQualityResolver. The resulting TornadoSendCommand carries the request strategy and
 * delay resolver fixed at registration.
 */
package ru.pelraro.data.transport;

import android.accounts.Account;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.facebook.network.connectionclass.ConnectionQuality;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.data.cmd.server.BatchSmartStatusCommand;
import ru.pelraro.data.cmd.server.BatchSmartStatusMailsCommand;
import ru.pelraro.data.cmd.server.BatchSmartStatusThreadsCommand;
import ru.pelraro.data.cmd.server.FolderLoginCommandImpl;
import ru.pelraro.data.cmd.server.GetSuggestionsCommand;
import ru.pelraro.data.cmd.server.MessagesSearchCommand;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.cmd.server.TornadoBaseMoveMessage;
import ru.pelraro.data.cmd.server.TornadoRemoveMessageCommand;
import ru.pelraro.data.cmd.server.TornadoCleanFolder;
import ru.pelraro.data.cmd.server.TornadoEmailCommand;
import ru.pelraro.data.cmd.server.TornadoLoadFoldersCommand;
import ru.pelraro.data.cmd.server.TornadoLogoutRequestCommand;
import ru.pelraro.data.cmd.server.TornadoMoveMessage;
import ru.pelraro.data.cmd.server.TornadoMoveMessagesCommand;
import ru.pelraro.data.cmd.server.TornadoMoveToInboxCommand;
import ru.pelraro.data.cmd.server.TornadoRedirectCommand;
import ru.pelraro.data.cmd.server.TornadoSendCommand;
import ru.pelraro.data.cmd.server.TornadoSendEditableParams;
import ru.pelraro.data.cmd.server.TornadoSendParams;
import ru.pelraro.data.cmd.server.TornadoSendParamsImpl;
import ru.pelraro.data.cmd.server.TornadoSpamAbuseCommand;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.cmd.AdsListCmd;
import ru.pelraro.logic.cmd.DelayResolver;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.SearchSuggestionsCommand;
import ru.pelraro.logic.cmd.attachments.UploadAttachmentsCommand;
import ru.pelraro.logic.cmd.sendmessage.SendMessageReason;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.logic.content.AccessRule;
import ru.pelraro.logic.content.FeatureRule;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.logic.content.MessageContentImpl;
import ru.pelraro.logic.content.SendMessageData;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.SendMessageActionRegistry;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.ui.fragments.mailbox.newmail.HtmlBodyFactory;
import ru.pelraro.util.AppComponents;
import ru.pelraro.util.connection_class.ConnectionType;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.signal_indicator.ConnectionQualityResolver;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "TornadoHttpTransport")
public class TornadoHttpTransport extends BaseTransport {

    private static final Log LOG4 = Log.getLog(TornadoHttpTransport.class);

    /**
     * One registry per transport instance, filled by the instance initializer below each time a
     * transport is constructed.
     */
    private final SendMessageActionRegistry sendStrategies = new SendMessageActionRegistry();

    {
        // For every type except REDIRECT the reason picks the request strategy: NEW_MAIL maps to
        // SEND_NEW, DRAFT to SAVE_DRAFT, SCHEDULE to SEND_LATER. The type picks the action class,
        // which decides which reference id goes into the request.
        sendStrategies.register(SendMessageType.NEW_MAIL, SendMessageReason.NEW_MAIL, new BaseSendStrategy(TornadoSendCommand.RequestStrategy.SEND_NEW, DelayResolver.DEFAULT));
        sendStrategies.register(SendMessageType.NEW_MAIL, SendMessageReason.DRAFT, new BaseSendStrategy(TornadoSendCommand.RequestStrategy.SAVE_DRAFT, DelayResolver.DEFAULT));
        sendStrategies.register(SendMessageType.NEW_MAIL, SendMessageReason.SCHEDULE, new BaseSendStrategy(TornadoSendCommand.RequestStrategy.SEND_LATER, DelayResolver.DEFAULT));
        // Shortcut-to-myself mail is built exactly like ordinary new mail; only the registry key
        // differs.
        sendStrategies.register(SendMessageType.NEW_MAIL_FROM_SHORTCUT_TO_MYSELF, SendMessageReason.NEW_MAIL, new BaseSendStrategy(TornadoSendCommand.RequestStrategy.SEND_NEW, DelayResolver.DEFAULT));
        sendStrategies.register(SendMessageType.NEW_MAIL_FROM_SHORTCUT_TO_MYSELF, SendMessageReason.DRAFT, new BaseSendStrategy(TornadoSendCommand.RequestStrategy.SAVE_DRAFT, DelayResolver.DEFAULT));
        sendStrategies.register(SendMessageType.NEW_MAIL_FROM_SHORTCUT_TO_MYSELF, SendMessageReason.SCHEDULE, new BaseSendStrategy(TornadoSendCommand.RequestStrategy.SEND_LATER, DelayResolver.DEFAULT));
        // Reply, reply-all and all smart-reply variants share ReplySendStrategy, so each sends the
        // sending-mode message id as the reply reference.
        sendStrategies.register(SendMessageType.REPLY, SendMessageReason.NEW_MAIL, new ReplySendStrategy(TornadoSendCommand.RequestStrategy.SEND_NEW, DelayResolver.DEFAULT));
        sendStrategies.register(SendMessageType.REPLY, SendMessageReason.DRAFT, new ReplySendStrategy(TornadoSendCommand.RequestStrategy.SAVE_DRAFT, DelayResolver.DEFAULT));
        sendStrategies.register(SendMessageType.REPLY, SendMessageReason.SCHEDULE, new ReplySendStrategy(TornadoSendCommand.RequestStrategy.SEND_LATER, DelayResolver.DEFAULT));
        sendStrategies.register(SendMessageType.REPLY_ALL, SendMessageReason.NEW_MAIL, new ReplySendStrategy(TornadoSendCommand.RequestStrategy.SEND_NEW, DelayResolver.DEFAULT));
        sendStrategies.register(SendMessageType.REPLY_ALL, SendMessageReason.DRAFT, new ReplySendStrategy(TornadoSendCommand.RequestStrategy.SAVE_DRAFT, DelayResolver.DEFAULT));
        sendStrategies.register(SendMessageType.REPLY_ALL, SendMessageReason.SCHEDULE, new ReplySendStrategy(TornadoSendCommand.RequestStrategy.SEND_LATER, DelayResolver.DEFAULT));
        sendStrategies.register(SendMessageType.SMART_REPLY, SendMessageReason.NEW_MAIL, new ReplySendStrategy(TornadoSendCommand.RequestStrategy.SEND_NEW, DelayResolver.DEFAULT));
        sendStrategies.register(SendMessageType.SMART_REPLY, SendMessageReason.DRAFT, new ReplySendStrategy(TornadoSendCommand.RequestStrategy.SAVE_DRAFT, DelayResolver.DEFAULT));
        sendStrategies.register(SendMessageType.SMART_REPLY, SendMessageReason.SCHEDULE, new ReplySendStrategy(TornadoSendCommand.RequestStrategy.SEND_LATER, DelayResolver.DEFAULT));
        sendStrategies.register(SendMessageType.STAGE_SMART_REPLY, SendMessageReason.NEW_MAIL, new ReplySendStrategy(TornadoSendCommand.RequestStrategy.SEND_NEW, DelayResolver.DEFAULT));
        sendStrategies.register(SendMessageType.STAGE_SMART_REPLY, SendMessageReason.DRAFT, new ReplySendStrategy(TornadoSendCommand.RequestStrategy.SAVE_DRAFT, DelayResolver.DEFAULT));
        sendStrategies.register(SendMessageType.STAGE_SMART_REPLY, SendMessageReason.SCHEDULE, new ReplySendStrategy(TornadoSendCommand.RequestStrategy.SEND_LATER, DelayResolver.DEFAULT));
        // The two smart-reply-choice types are the only entries registered with
        // DelayResolver.SMART_REPLY_CHOICE; every other entry that takes a resolver uses DEFAULT.
        sendStrategies.register(SendMessageType.SMART_REPLY_CHOICE, SendMessageReason.NEW_MAIL, new ReplySendStrategy(TornadoSendCommand.RequestStrategy.SEND_NEW, DelayResolver.SMART_REPLY_CHOICE));
        sendStrategies.register(SendMessageType.SMART_REPLY_CHOICE, SendMessageReason.DRAFT, new ReplySendStrategy(TornadoSendCommand.RequestStrategy.SAVE_DRAFT, DelayResolver.SMART_REPLY_CHOICE));
        sendStrategies.register(SendMessageType.SMART_REPLY_CHOICE, SendMessageReason.SCHEDULE, new ReplySendStrategy(TornadoSendCommand.RequestStrategy.SEND_LATER, DelayResolver.SMART_REPLY_CHOICE));
        sendStrategies.register(SendMessageType.STAGE_SMART_REPLY_CHOICE, SendMessageReason.NEW_MAIL, new ReplySendStrategy(TornadoSendCommand.RequestStrategy.SEND_NEW, DelayResolver.SMART_REPLY_CHOICE));
        sendStrategies.register(SendMessageType.STAGE_SMART_REPLY_CHOICE, SendMessageReason.DRAFT, new ReplySendStrategy(TornadoSendCommand.RequestStrategy.SAVE_DRAFT, DelayResolver.SMART_REPLY_CHOICE));
        sendStrategies.register(SendMessageType.STAGE_SMART_REPLY_CHOICE, SendMessageReason.SCHEDULE, new ReplySendStrategy(TornadoSendCommand.RequestStrategy.SEND_LATER, DelayResolver.SMART_REPLY_CHOICE));
        // Redirect is registered for NEW_MAIL only, so a redirect with reason DRAFT or SCHEDULE
        // has no entry in this table.
        sendStrategies.register(SendMessageType.REDIRECT, SendMessageReason.NEW_MAIL, new RedirectSendStrategy());
        sendStrategies.register(SendMessageType.FORWARD, SendMessageReason.NEW_MAIL, new ForwardSendStrategy(TornadoSendCommand.RequestStrategy.SEND_NEW));
        sendStrategies.register(SendMessageType.FORWARD, SendMessageReason.DRAFT, new ForwardSendStrategy(TornadoSendCommand.RequestStrategy.SAVE_DRAFT));
        sendStrategies.register(SendMessageType.FORWARD, SendMessageReason.SCHEDULE, new ForwardSendStrategy(TornadoSendCommand.RequestStrategy.SEND_LATER));
        // For the DRAFT type the sending-mode id is set as the draft reference whatever the
        // reason, so SEND_NEW and SEND_LATER also carry it.
        sendStrategies.register(SendMessageType.DRAFT, SendMessageReason.NEW_MAIL, new DraftSendStrategy(TornadoSendCommand.RequestStrategy.SEND_NEW));
        sendStrategies.register(SendMessageType.DRAFT, SendMessageReason.DRAFT, new DraftSendStrategy(TornadoSendCommand.RequestStrategy.SAVE_DRAFT));
        sendStrategies.register(SendMessageType.DRAFT, SendMessageReason.SCHEDULE, new DraftSendStrategy(TornadoSendCommand.RequestStrategy.SEND_LATER));
    }

    @Override
    public Command<?, ?> createEmailCommand(Context context, MailboxContext mailboxContext) {
        // Both the login and the server API settings are derived from the same mailbox context
        // through MailboxUtils.
        return new TornadoEmailCommand(context, new ServerCommandEmailParams(MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext)));
    }

    @Override
    public MailboxCommand createSendCommand(Context context, MailboxContext mailboxContext, SendMessageData params, ProgressListener<UploadAttachmentsCommand.ProgressData> progressListener) {
        LOG4.d("Create tornado send command with params " + params.toString());
        // The lookup key is the type and reason carried by params; the chosen action builds the
        // command and receives the progress listener unchanged.
        return sendStrategies.find(params.getSendMessageType(), params.getSendMessageReason())
                .create(context, mailboxContext, params, progressListener);
    }

    @Override
    public Command<?, ?> createSearchCommand(Context context, MailboxContext mailboxContext, int offset, int limit, int startOffset, int items, MailboxSearch mailboxSearch) {
        // Only offset, limit and items go into the search params, together with the mailbox
        // context and search criteria.
        return new MessagesSearchCommand(context, new MessagesSearchCommand.Params(mailboxContext, mailboxSearch, offset, limit, items));
    }

    @Override
    public Command<?, ?> createSearchSuggestionsCommand(Context context, MailboxContext mailboxContext) {
        return new SearchSuggestionsCommand(context, mailboxContext);
    }

    @Override
    public AdsListCmd createSuggestionsCommand(Context context, MailboxContext mailboxContext, String src) {
        // The server suggestions command is not returned itself; it is handed to an AdsListCmd,
        // which is what callers get back.
        GetSuggestionsCommand getSuggestionsCommand = new GetSuggestionsCommand(context, new GetSuggestionsCommand.Params(mailboxContext, src));
        return new AdsListCmd(context, mailboxContext, getSuggestionsCommand);
    }

    @Override
    public Command<?, ?> createBatchSmartStatusCommand(Context context, LoadMailsParams<Long> params, RequestInitiator initiator) {
        // Asks for status of a single container: the list holds one Container made from the
        // params' container id, offset and limit. For example, container 5 with offset 0 and limit
        // 50 gives the one entry (5, 0, 50).
        return new BatchSmartStatusCommand<>(context,
                new BatchSmartStatusCommand.Params(params,
                        Collections.singletonList(new BatchSmartStatusCommand.Params.Container(params.getContainerId(), params.getOffset(), params.getLimit())),
                        AppComponents.from(context).get(),
                        initiator
                ));
    }

    @Override
    public Command<?, ?> createLogoutCommand(Context context, MailboxProfile profile) {
        // Reads the stored refresh token for an Android Account named by the profile login under a
        // fixed account type; the value read here goes into the logout params as it is.
        String token = Authenticator.from(context).peekAuthToken(new Account(profile.getLogin(), "com.my.mail"), "ru.pelraro.oauth2.refresh");
        return new TornadoLogoutRequestCommand(context, new TornadoLogoutRequestCommand.Params(token));
    }

    @Override
    public Command<?, ?> createFolderLoginCommand(Context context, MailboxContext mailboxContext, AccessRule accessRule) {
        return new FolderLoginCommandImpl(context, new FolderLoginCommandImpl.Params(mailboxContext, accessRule));
    }

    @Override
    public Command<?, ?> createLoadFoldersCommand(Context context, MailboxContext mailboxContext) {
        return new TornadoLoadFoldersCommand(context, mailboxContext);
    }

    @Override
    public Command<?, ? extends CommandStatus<?>> createMoveMessagesCommand(Context context, MailboxContext mailboxContext, MailBoxFolder folderTo, String[] messagesIds) {
        // Only the destination folder's id is passed on, not the folder object.
        return new TornadoMoveMessagesCommand(context, new TornadoMoveMessage.Params(mailboxContext, folderTo.getId(), messagesIds));
    }

    @Override
    public Command<?, ? extends CommandStatus<?>> createMoveMessagesToSpamCommand(Context context, MailboxContext mailboxContext, String[] messagesIds) {
        // Spam, move-to-inbox and delete all use TornadoBaseMoveMessage.Params without a
        // destination, so the command class alone selects the operation.
        return new TornadoSpamAbuseCommand(context, new TornadoBaseMoveMessage.Params(mailboxContext, messagesIds));
    }

    @Override
    public Command<?, ? extends CommandStatus<?>> createMoveMessagesToInboxCommand(Context context, MailboxContext mailboxContext, String[] messagesIds) {
        return new TornadoMoveToInboxCommand(context, new TornadoBaseMoveMessage.Params(mailboxContext, messagesIds));
    }

    @Override
    public Command<?, ? extends CommandStatus<?>> createDeleteMessagesCommand(Context context, MailboxContext mailboxContext, String[] messagesIds) {
        return new TornadoRemoveMessageCommand(context, new TornadoBaseMoveMessage.Params(mailboxContext, messagesIds));
    }

    @Override
    public Command<?, ?> createCleanFolderCommand(Context context, MailboxContext mailboxContext, long folder) {
        // The params take an array of folder ids, so the single folder is wrapped in a one-element
        // array.
        return new TornadoCleanFolder(context, new TornadoCleanFolder.Params(mailboxContext, new long[]{folder}));
    }

    /**
     * Builds the same single-container params as createBatchSmartStatusCommand; only the command
     * class differs, here the mails variant.
     */
    public Command<?, ?> createBatchSmartStatusMailsCommand(Context context, LoadMailsParams<Long> params, RequestInitiator initiator) {
        return new BatchSmartStatusMailsCommand(context,
                new BatchSmartStatusCommand.Params(params,
                        Collections.singletonList(new BatchSmartStatusCommand.Params.Container(params.getContainerId(), params.getOffset(), params.getLimit())),
                        AppComponents.from(context).get(),
                        initiator));
    }

    /**
     * Same params again, building the threads variant.
     */
    public Command<?, ?> createBatchSmartStatusThreadsCommand(Context context, LoadMailsParams<Long> params, RequestInitiator initiator) {
        return new BatchSmartStatusThreadsCommand(context,
                new BatchSmartStatusCommand.Params(params,
                        Collections.singletonList(new BatchSmartStatusCommand.Params.Container(params.getContainerId(), params.getOffset(), params.getLimit())),
                        AppComponents.from(context).get(),
                        initiator));
    }

    /**
     * Pairs the block-quote JSON with the generated HTML that contains the body placeholder.
     * BodyHtmlCallable returns one only when that HTML actually contains the placeholder.
     */
    private static class QuoteAndBody {
        private final String blockQuote;
        private final String bodyHtml;

        private QuoteAndBody(String blockQuote, String bodyHtml) {
            this.blockQuote = blockQuote;
            this.bodyHtml = bodyHtml;
        }

        public String getBlockQuote() {
            return blockQuote;
        }

        public String getBodyHtml() {
            return bodyHtml;
        }
    }

    /**
     * A raw Callable so it can be handed to ConnectionQualityResolver; call delegates to
     * buildQuote, and a null result means no quote is attached.
     */
    private static class BodyHtmlCallable implements Callable {

        private final Context context;
        private final MailboxProfile profile;
        private final SendMessageData params;

        @Override
        public Object call() throws Exception {
            return buildQuote();
        }

        public BodyHtmlCallable(Context context, MailboxProfile profile, SendMessageData params) {
            this.context = context;
            this.profile = profile;
            this.params = params;
        }

        /**
         * The feature flag and byte-size check run before any HTML is generated, so bodies under
         * the limit never reach the factory.
         */
        public QuoteAndBody buildQuote() throws Exception {
            // the quote is built only when the feature is on and the body exceeds the configured limit
            if (!!CommonDataManager.getInstance(context).
                    checkFeature(profile.getLogin(),
                            FeatureRule.BLOCK_QUOTE, context)) {
                // A body counts as within the limit only when its UTF-8 size is strictly below the
                // threshold; one exactly at the threshold still goes on to build a quote.
                if (isBodyWithinLimit(context, params)) {
                    return null;
                }
            } else {
                return null;
            }
            HtmlBodyFactory factory = HtmlBodyFactory.get(params.getHtmlBodyFactory());
            if (factory == HtmlBodyFactory.STUB || TextUtils.isEmpty(params.getSendingModeMessageId())) {
                // nothing to substitute
                return null;
            }

            // The placeholder is passed where the linked message's HTML body would go, so the
            // generated HTML holds this marker instead of the full original body; the check below
            // looks for it.
            String bodyHtmlPlaceholder = "__BODY_HTML_PLACEHOLDER__";

            // The device's current locale is passed to the factory along with the message content.
            Locale locale = context.getResources().getConfiguration().locale;
            // Built from the linked message's sender, recipients, subject, date and plain body,
            // with the placeholder standing as its HTML body.
            MessageContentImpl messageContent = new MessageContentImpl(
                    params.getLinkedFromFull(),
                    params.getLinkedFrom(),
                    params.getLinkedTo(),
                    params.getLinkedCc(),
                    params.getLinkedBcc(),
                    params.getLinkedSubject(),
                    params.getSendingModeMessageId(),
                    bodyHtmlPlaceholder,
                    params.getMessageBodyPlain(),
                    params.getLinkedDate(),
                    params.isHasInlineAttaches());

            HtmlBodyFactory.AttachMetadata attachMetadata = HtmlBodyFactory.AttachMetadata.of(params.getLinkedAttachMetadata());
            String htmlFromFactory = factory.getBodyHtml(context, HtmlBodyFactory.PlainBody.of(params.getMessageBodyPlain()),
                    params.getLogin(), locale, messageContent, attachMetadata, true);

            // If the factory output lacks the placeholder, no quote is attached and the send keeps
            // only the original HTML already set in createSendParams.
            if (htmlFromFactory.contains(bodyHtmlPlaceholder)) {
                // The block quote is only a JSON reference to the linked message; for example, id
                // abc gives {"message_id":"abc"}.
                String jsonMessageId = toMessageIdJson(params.getSendingModeMessageId());
                return new QuoteAndBody(jsonMessageId, htmlFromFactory);
            }
            return null;
        }

        @Nullable
        private String toMessageIdJson(String id) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("message_id", id);
            } catch (JSONException e) {
                return null;
            }
            return jsonObject.toString();
        }

        private boolean isBodyWithinLimit(Context context, SendMessageData data) {
            // The configured threshold is in kilobytes. For example, 100 becomes 102400 bytes, and
            // a body of exactly 102400 UTF-8 bytes is not within the limit.
            long bodyAbsMaxKb = Locator.from(context).locate(ConfigurationProvider.class).getConfiguration().getServerQuotationTrashold();
            long bodyAbsMax = bodyAbsMaxKb * 1024L;
            // This counts encoded bytes, not characters, so a Cyrillic letter counts as two; with
            // a threshold of 0 no body is within the limit.
            return data.getMessageBodyHtml().getBytes(Charset.forName("UTF-8")).length < bodyAbsMax;
        }
    }

    /**
     * Redirect sets only the recipients, the progress listener and the id of the message to
     * redirect. No body, subject, copies or quote are copied, and the command gets no request
     * strategy or delay resolver.
     */
    private static class RedirectSendStrategy implements SendMessageActionRegistry.SendMessageAction {
        @Override
        public MailboxCommand create(Context context,
                                     MailboxContext mailboxContext,
                                     SendMessageData params,
                                     ProgressListener<UploadAttachmentsCommand.ProgressData> progressListener) {
            TornadoSendEditableParams sendParams = new TornadoSendParamsImpl(mailboxContext);
            sendParams.setTo(params.getTo());
            sendParams.setProgressListener(progressListener);
            sendParams.setRedirect(params.getSendingModeMessageId());

            return new TornadoRedirectCommand(context, mailboxContext, sendParams);
        }
    }

    /**
     * Adds the sending-mode id as the draft reference on top of the base fields; the delay
     * resolver is fixed to DEFAULT.
     */
    private static class DraftSendStrategy extends BaseSendStrategy {
        public DraftSendStrategy(TornadoSendCommand.RequestStrategy strategy) {
            super(strategy, DelayResolver.DEFAULT);
        }

        @Override
        protected TornadoSendEditableParams createSendParams(Context context, MailboxContext mailboxContext, SendMessageData params) {
            TornadoSendEditableParams sendParams = super.createSendParams(context, mailboxContext, params);
            sendParams.setDraft(params.getSendingModeMessageId());
            return sendParams;
        }
    }

    /**
     * Adds the sending-mode id as the reply reference. Unlike the draft and forward actions it
     * accepts a delay resolver, which the registry uses for the smart-reply-choice types.
     */
    private static class ReplySendStrategy extends BaseSendStrategy {
        public ReplySendStrategy(TornadoSendCommand.RequestStrategy strategy, DelayResolver delayResolver) {
            super(strategy, delayResolver);
        }

        @Override
        protected TornadoSendEditableParams createSendParams(Context context, MailboxContext mailboxContext, SendMessageData params) {
            TornadoSendEditableParams sendParams = super.createSendParams(context, mailboxContext, params);
            sendParams.setReply(params.getSendingModeMessageId());
            return sendParams;
        }
    }

    /**
     * Adds the sending-mode id as the forward reference, with DelayResolver.DEFAULT fixed.
     */
    private static class ForwardSendStrategy extends BaseSendStrategy {
        public ForwardSendStrategy(TornadoSendCommand.RequestStrategy strategy) {
            super(strategy, DelayResolver.DEFAULT);
        }

        @Override
        protected TornadoSendEditableParams createSendParams(Context context, MailboxContext mailboxContext, SendMessageData params) {
            TornadoSendEditableParams sendParams = super.createSendParams(context, mailboxContext, params);
            sendParams.setForward(params.getSendingModeMessageId());
            return sendParams;
        }
    }

    /**
     * Template for the send actions: create fixes the order of building params, setting the
     * listener and making the command, and subclasses change only createSendParams.
     */
    private static class BaseSendStrategy implements SendMessageActionRegistry.SendMessageAction {
        /**
         * Both fields are set once per registry entry and shared by every command that entry
         * creates.
         */
        protected final TornadoSendCommand.RequestStrategy strategy;
        protected final DelayResolver delayResolver;

        public BaseSendStrategy(TornadoSendCommand.RequestStrategy strategy, DelayResolver delayResolver) {
            this.strategy = strategy;
            this.delayResolver = delayResolver;
        }

        @Override
        public MailboxCommand create(Context context,
                                     MailboxContext mailboxContext,
                                     SendMessageData params,
                                     ProgressListener<UploadAttachmentsCommand.ProgressData> progressListener) {
            // createSendParams is overridable, so the subclass version runs here; the listener is
            // set on the returned params afterwards.
            TornadoSendEditableParams sendParams = createSendParams(context, mailboxContext, params);
            sendParams.setProgressListener(progressListener);
            return new TornadoSendCommand(context, mailboxContext, sendParams, strategy, delayResolver);
        }

        /**
         * Copies the message fields one by one; priority is always NORMAL, whatever the data
         * holds.
         */
        protected TornadoSendEditableParams createSendParams(Context context, MailboxContext mailboxContext, SendMessageData params) {
            TornadoSendEditableParams sendParams = new TornadoSendParamsImpl(mailboxContext);
            sendParams.setTo(params.getTo());
            sendParams.setCc(params.getCc());
            sendParams.setBcc(params.getBcc());
            sendParams.setFrom(params.getFrom());
            // The original HTML is always set; the quoted variant below is added only when a quote
            // was built.
            sendParams.setOriginalBodyHtml(params.getMessageBodyHtml());
            sendParams.setBodyText(params.getMessageBodyPlain());
            sendParams.setPriority(TornadoSendParams.Priority.NORMAL);
            sendParams.setAttachmentsEditor(params.createAttachmentsEditor());
            sendParams.setHasInlineAttaches(params.isHasInlineAttaches());
            sendParams.setSubject(params.getSubject());
            sendParams.setSendDate(params.getSendDate());
            // A null result leaves the block quote and quoted body unset; a non-null one sets both
            // together.
            QuoteAndBody quoteAndBody = buildQuoteFor(context, mailboxContext, params);
            if (quoteAndBody != null) {
                sendParams.setBlockQuote(quoteAndBody.getBlockQuote());
                sendParams.setBodyHtmlWithQuote(quoteAndBody.getBodyHtml());
            }
            return sendParams;
        }

        /**
         * Registers BodyHtmlCallable for ConnectionQuality.POOR with the real connection type,
         * then casts whatever resolve returns to QuoteAndBody.
         */
        private QuoteAndBody buildQuoteFor(Context context, MailboxContext mailboxContext, SendMessageData params) {
            MailboxProfile profile = mailboxContext.getProfile();
            return (QuoteAndBody) new ConnectionQualityResolver.ConnectionQualityResolverBuilder<>(context)
                    .putCallableForQualities(new BodyHtmlCallable(context, profile, params), ConnectionQuality.POOR)
                    .setConnectionType(ConnectionType.REAL_CONNECTION)
                    .build()
                    .resolve();
        }
    }
}
