/*
 * Records a category change of one letter for a later sync in two steps. The constructor queues a
 * sync reference insert, and when that stores the change, onExecuteCommand queues an
 * InsertSyncActionToDb of the given type pointing at the stored id. The status moves from
 * NOT_EXECUTED to OK only when that action insert succeeds.
 */
package ru.pelraro.data.cmd.database.sync.mail;

import android.content.Context;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.InsertSyncActionToDb;
import ru.pelraro.data.cmd.database.sync.base.InsertSyncReferenceInfoCommand;
import ru.pelraro.data.cmd.database.sync.base.SyncReferenceCommands;
import ru.pelraro.data.entities.sync.categories.ChangeMailCategorySyncInfo;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.sync.SyncActionType;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailboxCommand;

/**
 * Records a category change of one letter for a later sync: the change itself, then a pending
 * sync action of the given type pointing at it, which ChangeMessageCategoryCmd sends later.
 * OK once the action is recorded.
 */
class CategorySyncInfoCommand extends MailboxCommand {

    private final Context context;
    private final String login;
    private final SyncActionType type;

    CategorySyncInfoCommand(Context context, MailboxContext mailboxContext, SyncActionType type,
                            String mailId, String categoryName, boolean addFilter, boolean dropCategory) {
        this.context = context.getApplicationContext();
        // The login is read once here and used in both the reference and the action.
        this.login = mailboxContext.getProfile().getLogin();
        this.type = type;
        setResult(new CommandStatus.NOT_EXECUTED<>());
        // The change's letter id, category name and both options all travel in the reference.
        addCommand(SyncReferenceCommands.create(this.context,
                new ChangeMailCategorySyncInfo(login, mailId, categoryName, addFilter, dropCategory)));
    }

    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext commandContext) throws JSONException {
        T result = super.onExecuteCommand(command, commandContext);
        if (command instanceof InsertSyncReferenceInfoCommand && result instanceof AsyncDbHandler.CommonResponse) {
            AsyncDbHandler.CommonResponse<?, ?> response = (AsyncDbHandler.CommonResponse<?, ?>) result;
            // If nothing was stored, no action is queued and the status stays NOT_EXECUTED.
            if (response.getCount() > 0 && response.getItem() instanceof ChangeMailCategorySyncInfo) {
                ChangeMailCategorySyncInfo info = (ChangeMailCategorySyncInfo) response.getItem();
                addCommand(new InsertSyncActionToDb(context,
                        new InsertSyncActionToDb.SyncActionParams(type, info.getId(), login)));
            }
        } else if (command instanceof InsertSyncActionToDb && DatabaseCommand.isSuccess(result)) {
            // OK means both the change and its pending action are in the database.
            setResult(new CommandStatus.OK<>());
        }
        return result;
    }
}
