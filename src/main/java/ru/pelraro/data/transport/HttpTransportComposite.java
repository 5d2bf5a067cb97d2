/*
 * Routes each command-factory call to one of two transports, a legacy MailTransport or a
 * TornadoHttpTransport, and returns the command that transport builds. Each transport is created
 * on first use and then reused by this instance. Several calls are fixed to one transport. Others
 * go through resolveTransport, which keeps the named ResolveTransportStrategy only if the
 * configuration's new-API list names it and otherwise falls back to DEFAULT, driven by a
 * preference flag. Mail and thread loading instead switch on the profile's threads setting, and
 * logout uses the OAUTH strategy directly. The two lazily filled transport fields are the only
 * state.
 */
package ru.pelraro.data.transport;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import java.io.OutputStream;
import java.util.List;

import ru.pelraro.auth.AuthManager;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationProvider;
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
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.utils.Locator;

public class HttpTransportComposite implements TornadoCommandFactory {

    /**
     * Created on the first call to getLegacyTransport and then reused; every access goes through
     * that getter, so the field stays null until some call needs the legacy path.
     */
    private MailTransport legacyTransport;

    /**
     * Same lazy pattern as legacyTransport, filled by getTornadoTransport.
     */
    private TornadoHttpTransport tornadoTransport;

    /**
     * Each constant picks which transport serves one family of calls. Seven constants return the
     * Tornado transport unconditionally; OAUTH and DEFAULT decide at call time, from the auth
     * manager and from a preference respectively. A constant only takes effect once get() has let
     * it through, except OAUTH, which createLogoutCommand calls directly.
     */
    public enum ResolveTransportStrategy {
        MESSAGES_SEARCH {
            @Override
            public BaseTransport resolve(Context context, HttpTransportComposite composite) {
                return composite.getTornadoTransport();
            }
        },
        MESSAGES_SEND {
            @Override
            public BaseTransport resolve(Context context, HttpTransportComposite composite) {
                return composite.getTornadoTransport();
            }
        },
        PEOPLE_SEARCH {
            @Override
            public BaseTransport resolve(Context context, HttpTransportComposite composite) {
                return composite.getTornadoTransport();
            }
        },
        SUGGESTIONS_SEARCH {
            @Override
            public BaseTransport resolve(Context context, HttpTransportComposite composite) {
                return composite.getTornadoTransport();
            }
        },
        FOLDERS {
            @Override
            public BaseTransport resolve(Context context, HttpTransportComposite composite) {
                return composite.getTornadoTransport();
            }
        },
        MOVING_MESSAGES {
            @Override
            public BaseTransport resolve(Context context, HttpTransportComposite composite) {
                return composite.getTornadoTransport();
            }
        },
        CLEAR_FOLDER {
            @Override
            public BaseTransport resolve(Context context, HttpTransportComposite composite) {
                return composite.getTornadoTransport();
            }
        },
        /**
         * Chooses Tornado when AuthManager reports itself enabled, checked each time resolve runs,
         * and the legacy transport otherwise.
         */
        OAUTH {
            @Override
            public BaseTransport resolve(Context context, HttpTransportComposite composite) {
                return AuthManager.getInstance().isEnabled() ? composite.getTornadoTransport()
                        : composite.getLegacyTransport();
            }
        },
        /**
         * Fallback for any strategy the configuration does not list: legacy unless the
         * force_new_send_api preference is set to true.
         */
        DEFAULT {
            @Override
            public BaseTransport resolve(Context context, HttpTransportComposite composite) {
                return isTornadoTransportForced(context) ? composite.getTornadoTransport() :
                        composite.getLegacyTransport();
            }
        };

        // Only strategies listed in the configuration are used; all others fall back to DEFAULT.
        static ResolveTransportStrategy get(@Nullable Configuration configuration,
                                            ResolveTransportStrategy strategy) {
            // With no configuration at all every strategy collapses to DEFAULT, so routing rests
            // entirely on the preference flag.
            if (configuration == null) {
                return DEFAULT;
            }
            // The lookup key is the constant's declared name. For example, if the new-API list
            // holds "FOLDERS", a FOLDERS request returns FOLDERS and so the Tornado transport; if
            // it does not, DEFAULT is returned and the legacy transport is used unless the
            // preference forces Tornado.
            return configuration.getNewApiConfig().contains(strategy.name()) ? strategy : DEFAULT;
        }

        /**
         * Each constant returns one of the composite's lazily created transports; of all the
         * constants, only DEFAULT reads the context.
         */
        public abstract BaseTransport resolve(Context context, HttpTransportComposite composite);

        public static boolean isTornadoTransportForced(Context context) {
            // A key absent from the default shared preferences reads as false, so the legacy path
            // is the out-of-the-box default.
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("force_new_send_api", false);
        }
    }

    /**
     * Lazily creates the legacy transport once per composite instance; later calls return the same
     * object.
     */
    private MailTransport getLegacyTransport() {
        if (legacyTransport == null) {
            legacyTransport = new MailTransport();
        }
        return legacyTransport;
    }

    private TornadoHttpTransport getTornadoTransport() {
        if (tornadoTransport == null) {
            tornadoTransport = new TornadoHttpTransport();
        }
        return tornadoTransport;
    }

    /**
     * Always answered by the legacy transport, whichever transport would serve other calls.
     */
    @Override
    public boolean isValidAccessKey(String authCookie) {
        return getLegacyTransport().isValidAccessKey(authCookie);
    }

    /**
     * FOLDERS also governs folder login and the email command below, so one configuration entry
     * switches all three.
     */
    @Override
    public Command<?, ?> createLoadFoldersCommand(Context context, MailboxContext mailboxContext) {
        return resolveTransport(context, ResolveTransportStrategy.FOLDERS).createLoadFoldersCommand(context, mailboxContext);
    }

    @Override
    public Command<?, ?> createLoadMailsCommand(Context context, LoadMailsParams<Long> params, RequestInitiator requestInitiator) {
        // The threads setting of the profile in params decides here, not the configuration list:
        // when enabled, the Tornado batch smart-status mails command is built instead of the
        // legacy one.
        if (ThreadPreferenceActivity.isThreadsEnabled(context, params.getMailboxContext().getProfile())) {
            return getTornadoTransport().createBatchSmartStatusMailsCommand(context, params, requestInitiator);
        }
        return getLegacyTransport().createLoadMailsCommand(context, params, requestInitiator);
    }

    @Override
    public Command<?, ?> createLoadMessageCommand(Context context,
                                                     MailboxContext mailboxContext,
                                                     String messageId,
                                                     RequestInitiator requestInitiator) {
        // Single-message loading always goes to the legacy transport.
        return getLegacyTransport().createLoadMessageCommand(context,
                mailboxContext, messageId,
                requestInitiator);
    }

    @Override
    public Command<?, ?> createAttachRequestCommand(Context context,
                                                    MailboxContext mailboxContext,
                                                    String attachId,
                                                    String messageId,
                                                    AttachInformation attachInformation,
                                                    ProgressListener<AttachCommands.Size> listener) {

        // Attachment downloads always use the legacy transport, with the listener passed through
        // for size progress.
        return getLegacyTransport().createAttachRequestCommand(context,
                mailboxContext, attachId,
                messageId,
                attachInformation,
                listener);
    }

    @Override
    public List<Command<?, ?>> createMailboxCommands(Context context,
                                                     MailboxContext mailboxContext,
                                                     boolean refresh) {

        // Always built by the legacy transport, with refresh forwarded unchanged as its boolean
        // argument.
        return getLegacyTransport().createMailboxCommands(context, mailboxContext, refresh);
    }

    @Override
    public Command<?, ? extends CommandStatus<?>> createMoveMessagesCommand(Context context,
                                                                            MailboxContext mailboxContext,
                                                                            MailBoxFolder destinationFolder,
                                                                            String[] messageIds) {
        // Move, spam, delete and move-to-inbox all resolve through MOVING_MESSAGES, so a single
        // configuration entry moves all four operations between transports together.
        return resolveTransport(context, ResolveTransportStrategy.MOVING_MESSAGES)
                .createMoveMessagesCommand(context, mailboxContext, destinationFolder, messageIds);
    }

    @Override
    public Command<?, ? extends CommandStatus<?>> createMoveMessagesToSpamCommand(Context context,
                                                                                  MailboxContext mailboxContext,
                                                                                  String[] messageIds) {
        return resolveTransport(context, ResolveTransportStrategy.MOVING_MESSAGES)
                .createMoveMessagesToSpamCommand(context, mailboxContext, messageIds);
    }

    @Override
    public Command<?, ? extends CommandStatus<?>> createDeleteMessagesCommand(Context context,
                                                                              MailboxContext mailboxContext,
                                                                              String[] messageIds) {
        return resolveTransport(context, ResolveTransportStrategy.MOVING_MESSAGES)
                .createDeleteMessagesCommand(context, mailboxContext, messageIds);
    }

    @Override
    public Command<?, ? extends CommandStatus<?>> createMoveMessagesToInboxCommand(Context context,
                                                                                   MailboxContext mailboxContext,
                                                                                   String[] messageIds) {
        return resolveTransport(context, ResolveTransportStrategy.MOVING_MESSAGES)
                .createMoveMessagesToInboxCommand(context, mailboxContext, messageIds);
    }

    @Override
    public Command<?, ?> createCleanFolderCommand(Context context,
                                                  MailboxContext mailboxContext,
                                                  long folderId) {
        // Emptying a folder has its own CLEAR_FOLDER entry, independent of MOVING_MESSAGES.
        return resolveTransport(context, ResolveTransportStrategy.CLEAR_FOLDER).createCleanFolderCommand(context, mailboxContext, folderId);
    }

    @Override
    public Command<?, ? extends CommandStatus<?>> createUnsubscribeCommand(Context context,
                                                                           MailboxContext mailboxContext,
                                                                           String[] messageIds) {

        // Unsubscribe is not routed by configuration and always uses the legacy transport.
        return getLegacyTransport().createUnsubscribeCommand(context, mailboxContext, messageIds);
    }

    @Override
    public MailboxCommand createSendCommand(Context context,
                                            MailboxContext mailboxContext,
                                            SendMessageData messageData,
                                            ProgressListener<UploadAttachmentsCommand.ProgressData> progressListener){

        // When MESSAGES_SEND is not listed, DEFAULT applies, and the force_new_send_api preference
        // alone decides whether sending uses Tornado.
        return resolveTransport(context, ResolveTransportStrategy.MESSAGES_SEND)
                .createSendCommand(context, mailboxContext, messageData, progressListener);
    }

    @Override
    public Command<?, ?> createSearchCommand(Context context,
                                             MailboxContext mailboxContext,
                                             int start,
                                             int count,
                                             int searchStart,
                                             int searchCount,
                                             MailboxSearch criteria) {

        // All four paging values and the criteria pass through unchanged to whichever transport
        // MESSAGES_SEARCH resolves to.
        return resolveTransport(context, ResolveTransportStrategy.MESSAGES_SEARCH)
                .createSearchCommand(context, mailboxContext, start, count, searchStart, searchCount, criteria);
    }

    @Override
    public Command<?, ?> createSearchSuggestionsCommand(Context context, MailboxContext mailboxContext) {
        // Search suggestions are governed by PEOPLE_SEARCH, not by SUGGESTIONS_SEARCH, which only
        // the next method uses.
        return resolveTransport(context, ResolveTransportStrategy.PEOPLE_SEARCH).createSearchSuggestionsCommand(context, mailboxContext);
    }

    @Override
    public AdsListCmd createSuggestionsCommand(Context context, MailboxContext mailboxContext, String query) {
        return resolveTransport(context, ResolveTransportStrategy.SUGGESTIONS_SEARCH).createSuggestionsCommand(context, mailboxContext, query);
    }

    @Override
    public Command<?, ?> createFolderLoginCommand(Context context, MailboxContext mailboxContext, AccessRule rule) {
        return resolveTransport(context, ResolveTransportStrategy.FOLDERS).createFolderLoginCommand(context, mailboxContext, rule);
    }

    @Override
    public Command<?, ?> createEmailCommand(Context context, MailboxContext mailboxContext) {
        return resolveTransport(context, ResolveTransportStrategy.FOLDERS).createEmailCommand(context, mailboxContext);
    }

    @Override
    public LoadPreviewCommand createLoadPreviewCommand(Context context,
                                                       MailboxContext mailboxContext,
                                                       ImageParameters imageParameters,
                                                       OutputStream os) {

        // Preview loading always uses the legacy transport, writing into the caller's stream.
        return getLegacyTransport().createLoadPreviewCommand(context,
                mailboxContext,
                imageParameters,
                os);
    }

    @Override
    public Command<?, ?> createLoadThreadsCommand(Context context,
                                                   LoadMailsParams<Long> params,
                                                   RequestInitiator requestInitiator) {
        // Mirrors createLoadMailsCommand: the profile's threads setting picks the Tornado batch
        // smart-status threads command over the legacy threads command.
        if (ThreadPreferenceActivity.isThreadsEnabled(context, params.getMailboxContext().getProfile())) {
            return getTornadoTransport().createBatchSmartStatusThreadsCommand(context, params, requestInitiator);
        }
        return getLegacyTransport().createLoadThreadsCommand(context, params, requestInitiator);
    }

    @Override
    public Command<?, ?> createBatchSmartStatusCommand(Context context,
                                                       LoadMailsParams<Long> params,
                                                       RequestInitiator requestInitiator) {

        // Always Tornado, with no setting or configuration consulted.
        return getTornadoTransport().createBatchSmartStatusCommand(context, params, requestInitiator);
    }

    @Override
    public Command<?, ?> createLogoutCommand(Context context, MailboxProfile mailboxProfile) {
        // OAUTH is resolved directly without get(), so the configuration's new-API list is never
        // consulted for logout; only the auth manager state decides.
        return ResolveTransportStrategy.OAUTH.resolve(context, this).createLogoutCommand(context, mailboxProfile);
    }

    /**
     * Fetches the configuration through the Locator on every call, filters the requested strategy
     * through get(), then lets the surviving constant pick a transport. Because nothing is cached,
     * a changed configuration or preference affects the next command built.
     */
    private TornadoCommandFactory resolveTransport(Context context, ResolveTransportStrategy transportStrategy) {
        return ResolveTransportStrategy
                .get(Locator.from(context).locate(ConfigurationProvider.class).getConfiguration(), transportStrategy)
                .resolve(context, this);
    }
}
