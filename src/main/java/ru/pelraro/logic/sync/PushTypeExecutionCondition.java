/*
 * Syncs one folder of one profile when a push names it. It checks that the profile is known and
 * signed in, builds a mailbox context on the folder, and asks the SyncListener to add a load of
 * that folder to this command. The outcome of the load comes back through a SyncResultCallback,
 * which logs it and makes it this command's result. When the profile is unknown or signed out, the
 * command ends at once with OK.
 */
package ru.pelraro.logic.sync;

import android.content.Context;
import android.support.annotation.Nullable;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.cmd.CommandWithCallbacks;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Syncs the folder a push names, the first page of its letters, when the account of the push is
 * still signed in on the device; otherwise the push is ignored.
 */
@LogConfig(logLevel = Level.D, logTag = "PushTypeExecutionCondition")
public class PushTypeExecutionCondition extends CommandWithCallbacks {

    private static final Log log = Log.getLog(PushTypeExecutionCondition.class);
    /**
     * The page size goes to LoadMailsParams right after the 0 that goes with it, as in the polling
     * command.
     */
    private static final int PAGE_SIZE = 60;

    private final Context context;
    private final long folderId;
    private final String profileId;
    private final SyncListener listener;

    public PushTypeExecutionCondition(Context context, long folderId, String profileId, SyncListener listener) {
        this.context = context;
        this.folderId = folderId;
        this.profileId = profileId;
        this.listener = listener;
    }

    @Nullable
    @Override
    protected Object onExecute(CommandContext commandContext) {
        MailboxProfile profile = CommonDataManager.getInstance(context).getProfile(profileId);
        // Both checks use profileId. The profile must be known to CommonDataManager and also
        // authorized; failing either one skips the sync.
        if (profile == null || !BaseMailboxContext.isAuthorized(context, profileId)) {
            log.d("No signed in account " + profileId + ", folder " + folderId + " is not synced");
            // The skip returns OK, not an error, so a push for a signed-out account ends as a
            // success.
            return new CommandStatus.OK<>();
        }
        BaseMailboxContext mailboxContext = new BaseMailboxContext(profile);
        mailboxContext.setMailboxId(folderId);
        // The folder id is set both on the context and in the load parameters. The listener
        // receives this command, so the load is attached to it rather than run on its own.
        listener.addFolderCommand(new LoadMailsParams<>(mailboxContext, folderId, 0, PAGE_SIZE), this,
                new SyncResultCallback() {
                    @Override
                    public void onSyncResult(CommandStatus<?> status) {
                        log.d("Folder " + folderId + " of " + profileId + " synced: " + status);
                        // Whatever status the folder load ends with, including a failure, becomes
                        // this command's result.
                        setResult(status);
                    }
                });
        // Unlike the skip path, this path returns what the base class returns.
        return super.onExecute(commandContext);
    }
}
