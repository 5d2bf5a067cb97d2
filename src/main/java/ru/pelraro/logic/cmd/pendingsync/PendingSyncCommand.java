/*
 * Works through the pending sync actions stored in the database, one step at a time. It first
 * selects a queue of PendingSyncStepFactory objects. For each factory it runs the account command
 * if there is one and, after an OK result, the plain command. When the loaded queue runs out it
 * selects again, so work stops only when a select starts no step. pendingQueue, primaryCommand and
 * fallbackCommand carry state between onExecuteCommand calls, and finished commands are matched to
 * the current step by reference.
 */
package ru.pelraro.logic.cmd.pendingsync;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.Queue;

import javax.annotation.CheckForNull;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.sync.DeleteAllPendingSyncActionDbCmd;
import ru.pelraro.data.cmd.database.sync.SelectPendingSyncActionCommand;
import ru.pelraro.logic.cmd.SyncMailItemsCommand;
import ru.pelraro.logic.cmd.pendingsync.factory.PendingSyncStepFactory;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.MailboxCommand;

public class PendingSyncCommand extends MailboxCommand {

    /**
     * The queue from the last select. It is null before the first select and after a failed
     * account step, which stops further steps.
     */
    private Queue<PendingSyncStepFactory> pendingQueue;
    private Context context;
    private MailboxContext profile;
    /**
     * The command from createCommand. It runs on its own, or after the account command returns OK.
     */
    private Command primaryCommand;
    /**
     * The command from createCommandForAccount for the current step. When it is not null it runs
     * first.
     */
    private Command fallbackCommand;

    /**
     * Executes the pending sync actions queued in the database one after another.
     */
    public PendingSyncCommand(Context context, MailboxContext profile) {
        this.context = context;
        this.profile = profile;
        // Starts as OK, so a run that finds no pending actions ends successfully.
        setResult(new CommandStatus.OK());
        addCommand(new SelectPendingSyncActionCommand(context, profile));
    }

    @Override
    @CheckForNull
    @Nullable
    protected <R> R onExecuteCommand(Command<?, R> cmd, CommandContext commandContext) throws JSONException {
        Object result = super.onExecuteCommand(cmd, commandContext);
        if(cmd instanceof SelectPendingSyncActionCommand) {
            AsyncDbHandler.CommonResponse response = (AsyncDbHandler.CommonResponse) result;
            // A null select result leaves the queue unset and starts no step.
            if(result != null) {
                pendingQueue = (Queue<PendingSyncStepFactory>) response.getObj();
                startNextQueuedCommand();
            }
        } else if(fallbackCommand == cmd) {
            if(result instanceof CommandStatus.OK) {
                addCommand(primaryCommand);
            } else {
                // When isTerminalStatus reports false, all queued commands are dropped and every
                // pending action for the login is deleted. Otherwise the queue is dropped, the
                // stored actions stay, and the whole command ends with ERROR.
                if (!SyncMailItemsCommand.isTerminalStatus(cmd)) {
                    pendingQueue = null;
                    removeAllCommands();
                    addCommand(new DeleteAllPendingSyncActionDbCmd(context, profile.getProfile().getLogin()));
                } else {
                    removeAllCommands();
                    pendingQueue = null;
                    setResult(new CommandStatus.ERROR());
                }
            }
        } else if(primaryCommand == cmd) {
            // The primary step's result is not checked; the next queued step starts either way.
            if(!startNextQueuedCommand()) {
                //the loaded queue is exhausted, look for more pending actions in the database
                addCommand(new SelectPendingSyncActionCommand(context, profile));
            }
        } else if(cmd instanceof DeleteAllPendingSyncActionDbCmd) {
            setResult(new CommandStatus.OK());
        } else if(result instanceof CommandStatus.NOT_EXECUTED) {
            setResult(new CommandStatus.ERROR());
        } else if(!hasMoreCommands()) {
            setResult(new CommandStatus.OK());
        }
        return (R) result;
    }

    /**
     * Polls one factory and queues its first command, then returns true. It returns false when the
     * queue is null or empty, and the caller then selects again.
     */
    private boolean startNextQueuedCommand() {
        if (pendingQueue != null) {
            if (!pendingQueue.isEmpty()) {
                PendingSyncStepFactory factory = pendingQueue.poll();
                if (factory != null) {
                    this.primaryCommand = factory.createCommand(context);
                    this.fallbackCommand = factory.createCommandForAccount(context, profile);
                    if(fallbackCommand != null) {
                        addCommand(fallbackCommand);
                    } else {
                        addCommand(primaryCommand);
                    }
                    return true;
                }
            }
        }
        return false;
    }

}
