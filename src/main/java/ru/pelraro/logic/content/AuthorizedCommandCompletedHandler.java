/*
 * Reacts to a finished command by reading its status and result and turning access failures into
 * notifications on the AccessCallBackHolder. Authorization-aware commands are checked for an auth
 * error, a folder access denial or an IMAP switch, in that order, so only the first match acts.
 * The result is checked for a missing folder separately, for every command. The handled flag
 * records whether an auth failure or a folder denial was processed.
 */
package ru.pelraro.logic.content;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandCompleteListener;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.NoAuthInfo;
import ru.pelraro.serverapi.AuthorizationAware;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "OnAuthorizedCommandCompleted")
public class AuthorizedCommandCompletedHandler implements CommandCompleteListener {
    private static final Log log = Log.getLog(AuthorizedCommandCompletedHandler.class);

    /**
     * May be null; every notification below checks it first, and the flag is still set when it is
     * absent.
     */
    private final AccessCallBackHolder callbackHolder;
    private final MailboxProfile profile;
    private final MailContentApi dataManager;
    /**
     * Set by auth handling and by a folder denial whose folder was found; nothing resets it, so
     * one handled command keeps it true for the handler's lifetime.
     */
    private boolean handled;

    public AuthorizedCommandCompletedHandler(AccessCallBackHolder callbackHolder,
                                             MailboxProfile profile,
                                             MailContentApi dataManager) {
        this.callbackHolder = callbackHolder;
        this.profile = profile;
        this.dataManager = dataManager;

    }

    @Override
    public void onCommandComplete(Command command) {
        if (command instanceof AuthorizationAware) {
            final AuthorizationAware authAware = (AuthorizationAware) command;

            final CommandStatus status = authAware.getStatus();

            if (isAuthError(status)) {
                handleNoAuth(command);
            } else if (isFolderAccessDenied(status)) {
                handleFolderAccessDenied(command, (Long) status.getData());
            }
            else if (isSwitchToImap(status)) {
                switchTransport(MailboxProfile.TransportType.IMAP);
            }
        }

        // Runs even when a status branch above already acted, so one command can produce both an
        // auth or folder notification and a missing-folder notification.
        Object result = command.getResult();
        if (isFolderNotExist(result)) {
            handleFolderNotExist((MailCommandStatus.ERROR_FOLDER_NOT_EXIST) result);
        }
    }

    private void handleFolderNotExist(MailCommandStatus.ERROR_FOLDER_NOT_EXIST status) {
        MailboxProfile mainProfile = dataManager.getMainProfile().getProfile();
        // Acts only when this handler's profile is the main profile (same login) and a holder
        // exists; a login mismatch and a missing holder both fall through to the same warning.
        if (mainProfile != null && profile.getLogin().equals(mainProfile.getLogin()) && callbackHolder != null) {
            log.d("Folder not exist fail will be handled by " + callbackHolder);
            callbackHolder.notifyCannotResolveFolder(status.getData());
        } else {
            log.w("No access callback holder. Cannot process folder load fail.");
        }
    }

    private boolean isFolderNotExist(Object result) {
        return result instanceof MailCommandStatus.ERROR_FOLDER_NOT_EXIST;
    }

    private void switchTransport(MailboxProfile.TransportType newTransport) {
        // The profile returned for the new transport replaces the stored profile in the data
        // manager.
        dataManager.setProfile(profile.switchTransport(newTransport));
    }

    private void handleNoAuth(Command command) {
        MailboxProfile involpvedProfile = extractProfile(command);
        MailboxContext mailboxContext = dataManager.getMainProfile();
        final MailboxProfile mainProfile = mailboxContext.getProfile();
        // Only the main mailbox context is refreshed, and only when the failing login is the main
        // one; failures on other accounts are still reported below.
        if (mainProfile != null && involpvedProfile.getLogin().equals(mainProfile.getLogin())) {
            mailboxContext.refresh();
        }
        if (callbackHolder != null) {
            log.d("NO_AUTH mAccessCallbackHolder = " + callbackHolder);
            callbackHolder.notifyAuthAccessDenied(involpvedProfile);
        } else {
            log.w("No access callback holder. Cannot process auth fail.");
        }
        // Marked handled even without a holder, so callers see the auth failure as processed
        // either way.
        handled = true;
    }

    private MailboxProfile extractProfile(Command command) {
        if (command instanceof AuthorizationAware) {
            final AuthorizationAware authAware = (AuthorizationAware) command;
            final CommandStatus status = authAware.getStatus();
            NoAuthInfo authInfo = null;
            if (status instanceof NetworkCommandStatus.NO_AUTH ){
                authInfo = ((NetworkCommandStatus.NO_AUTH) status).getAuthInfo();
            }else if(status instanceof NetworkCommandStatus.BAD_SESSION){
                authInfo  = ((NetworkCommandStatus.BAD_SESSION) status).getAuthInfo();
            }
            // The command name from the auth info is used as a login to look up the profile; with
            // no auth info, no name or no matching profile, the handler's own profile is returned.
            if (authInfo != null && authInfo.getCommandName() != null) {
                final MailboxProfile involvedProfile = dataManager.getProfileByLogin(authInfo.getCommandName());
                return involvedProfile == null ? profile : involvedProfile;
            }
        }
        return profile;

    }

    private void handleFolderAccessDenied(Command command, long folderId) {
        log.d("FOLDER_ACCESS_DENIED for folder id = " + folderId);
        if (dataManager != null) {
            // Looked up with no callback holder; if the manager or the folder is missing, nothing
            // is notified and the handled flag stays unchanged.
            MailBoxFolder folder = dataManager.getFolder((AccessCallBackHolder) null, folderId);
            if (folder != null) {
                // The access type is set on the folder object before listeners receive it.
                folder.setAccessType(1);
                if (callbackHolder != null) {
                    callbackHolder.notifyFolderAccessDenied(folder);
                }
                handled = true;
            }
        }
    }

    protected boolean isHandled() {
        return handled;
    }

    private boolean isAuthError(CommandStatus status) {
        return status instanceof NetworkCommandStatus.NO_AUTH || status
                instanceof NetworkCommandStatus.AUTH_CANCELLED
                || status instanceof NetworkCommandStatus.ERROR_INVALID_LOGIN;
    }

    private boolean isFolderAccessDenied(CommandStatus status) {
        return status instanceof NetworkCommandStatus.FOLDER_ACCESS_DENIED;
    }

    private boolean isSwitchToImap(CommandStatus status) {
        return status instanceof MailCommandStatus.SWITCH_TO_IMAP;
    }
}
