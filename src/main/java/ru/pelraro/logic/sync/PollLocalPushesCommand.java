/*
 * Queues a background load of folder 0 for every signed-in profile and then runs the base
 * MailboxCommand execution. Each profile gets its own BaseMailboxContext set to folder 0. Each
 * load command is wrapped with that profile's login and server API, so it is made as that account.
 * Profiles that are not authorized are skipped without a log line, and the command reports OK
 * whatever the loads do.
 */
package ru.pelraro.logic.sync;

import android.content.Context;
import android.support.annotation.Nullable;

import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Stands in for server pushes: checks the inbox of every signed-in account for new mail in the
 * background, so new letters are brought in and notified as a push would have done.
 */
@LogConfig(logLevel = Level.D, logTag = "PollLocalPushesCommand")
public class PollLocalPushesCommand extends MailboxCommand {

    private static final Log log = Log.getLog(PollLocalPushesCommand.class);
    /**
     * Folder 0 is set both on each mailbox context and in the load parameters, so both point at
     * the same folder.
     */
    private static final long INBOX_ID = 0L;
    /**
     * The page size is passed to LoadMailsParams right after the 0 that goes with it.
     */
    private static final int PAGE_SIZE = 60;

    private final Context context;

    public PollLocalPushesCommand(Context context) {
        // The application context is kept, so the command does not hold on to a shorter-lived
        // context such as an activity while it waits to run.
        this.context = context.getApplicationContext();
    }

    @Nullable
    @Override
    protected Object onExecute(CommandContext commandContext) {
        // One builder, marked as a background request, makes the load command for every profile in
        // the loop.
        SyncCommandBuilder builder = SyncCommandBuilder.getInstance(context).withRequestInitiator(RequestInitiator.BACKGROUND);
        for (MailboxProfile profile : CommonDataManager.getInstance(context).getProfiles()) {
            // A skipped profile adds no command. With no signed-in profile at all, the base
            // execution still runs below with nothing added.
            if (!BaseMailboxContext.isAuthorized(context, profile.getLogin())) {
                continue;
            }
            BaseMailboxContext mailboxContext = new BaseMailboxContext(profile);
            mailboxContext.setMailboxId(INBOX_ID);
            log.d("Checking new mail of " + profile.getLogin());
            // All load commands are added before the base onExecute is called, one per signed-in
            // profile.
            addCommand(AuthorizedCommandImpl.createWith(context, MailboxUtils.getLogin(mailboxContext),
                    MailboxUtils.toServerApi(mailboxContext),
                    builder.createLoadCommand(new LoadMailsParams<>(mailboxContext, INBOX_ID, 0, PAGE_SIZE))));
        }
        // The value the base execution returns is dropped.
        super.onExecute(commandContext);
        // OK is returned in every case, even when no profile was signed in.
        return new CommandStatus.OK<>();
    }
}
