/*
 * Uploads a new avatar image for the mailbox account and, on success, refreshes the account's
 * avatar and removes the uploaded file. The constructor queues the upload and passes it the
 * caller's progress listener. After the upload, an OK status queues the account's image-loader
 * reload and then a DeleteFileCommand for the uploaded path. An ERROR status whose data is a
 * ChangeAvatarError stores that error for getError.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.server.ChangeAvatarCommand;
import ru.pelraro.data.cmd.server.DeleteFileCommand;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.content.ChangeAvatarError;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.serverapi.ApiStatus;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.utils.Locator;

public class AvatarChangeCommand extends AuthorizedCommandImpl {
    /**
     * Stays null unless the upload fails with a ChangeAvatarError as its status data.
     */
    private ChangeAvatarError error;

    public AvatarChangeCommand(Context context, MailboxContext mailboxBundle, String filePath, ProgressListener<ChangeAvatarCommand.Progress> listener) {
        super(context, MailboxUtils.getLogin(mailboxBundle), MailboxUtils.toServerApi(mailboxBundle));
        addCommand(new ChangeAvatarCommand(context, new ChangeAvatarCommand.Params(mailboxBundle, filePath), listener));
    }

    public ChangeAvatarError getError() {
        return error;
    }

    private void setError(ChangeAvatarError error) {
        this.error = error;
    }

    @Override
    @Nullable
    @CheckForNull
    @SuppressWarnings("unchecked")
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext commandContext) throws JSONException {
        T result = super.onExecuteCommand(command, commandContext);
        if (command instanceof ChangeAvatarCommand) {
            // The upload's status is the group's result, which the data manager reads.
            handleResultStatus((CommandStatus<?>) result);
            // A null result skips both the follow-up commands and the error capture.
            if (result != null) {
                if (ApiStatus.statusOK(result)) {
                    String login = getLogin();
                    // The reload is queued before the file deletion, and both run only after a
                    // successful upload.
                    addCommand(Locator.from(getAppContext()).locate(ImageLoaderRepository.class).getAccountLoader(login).createLoadCommand(getAppContext()));
                    ChangeAvatarCommand changeAvatarCommand = (ChangeAvatarCommand) command;
                    addCommand(new DeleteFileCommand(changeAvatarCommand.getParams().getFilePath()));
                } else if (result instanceof CommandStatus.ERROR) {
                    CommandStatus.ERROR status = (CommandStatus.ERROR) result;
                    Object data = status.getData();
                    // An ERROR carrying other data leaves error null, so callers see a failure
                    // with no known cause.
                    if (data instanceof ChangeAvatarError) {
                        setError((ChangeAvatarError) data);
                    }
                }
            }
        }
        return result;
    }
}
