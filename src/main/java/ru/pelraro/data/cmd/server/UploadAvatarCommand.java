/*
 * Sets up one authorized upload and lets the base group run it. onExecute needs a CommandContext
 * that is a RequestArbiter. It looks up the current mailbox, wraps a ChangeAvatarCommand in
 * AuthorizedCommandImpl, adds it to the group and then hands over to MailboxCommand.onExecute.
 * onExecuteCommand copies each non-null step result into the group's result, so the last step that
 * returns something decides what callers see.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.support.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Uploads an avatar file for the current account, given only the file's path: when it runs on
 * the app's RequestArbiter, the account comes from the data manager of the arbiter's context and
 * the file goes up with ChangeAvatarCommand (POST api/v1/user/avatar/upload) in an authorized
 * group for that account. The result is the upload's.
 */
@LogConfig(logLevel = Level.D, logTag = "UploadAvatarCommand")
public class UploadAvatarCommand extends MailboxCommand {

    private static final Log LOG = Log.getLog(UploadAvatarCommand.class);

    private final String filePath;

    public UploadAvatarCommand(String filePath) {
        this.filePath = filePath;
    }

    @Nullable
    @Override
    protected Object onExecute(CommandContext context) {
        // The cast requires a RequestArbiter context; any other CommandContext throws
        // ClassCastException here.
        Context appContext = ((RequestArbiter) context).getContext();
        // The account is looked up when the command runs, not when it is created, so it is
        // whichever mailbox is current at that moment.
        MailboxContext mailbox = CommonDataManager.from(appContext).getMailboxContext();
        LOG.d("Uploading avatar " + filePath + " for " + MailboxUtils.getLogin(mailbox));
        ChangeAvatarCommand upload = new ChangeAvatarCommand(appContext, new ChangeAvatarCommand.Params(mailbox, filePath),
                new ProgressListener<ChangeAvatarCommand.Progress>() {
                    @Override
                    public void updateProgress(ChangeAvatarCommand.Progress data) {
                        // Progress is only logged here.
                        LOG.d("Avatar upload: " + data.getProgress() + " of " + data.getTotal());
                    }
                });
        // The upload is added before super.onExecute is called, so it is already in the group when
        // that runs.
        addCommand(AuthorizedCommandImpl.createWith(appContext, MailboxUtils.getLogin(mailbox),
                MailboxUtils.toServerApi(mailbox), upload));
        return super.onExecute(context);
    }

    /**
     * The group's result is that of the upload; a failed step has already set its own.
     */
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) throws JSONException {
        T result = super.onExecuteCommand(command, context);
        // A null result leaves the earlier result in place, so a step without a result cannot wipe
        // out an earlier one.
        if (result != null) {
            setResult(result);
        }
        return result;
    }
}
