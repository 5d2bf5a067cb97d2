/*
 * Runs queued child commands in order on the group's own thread. onExecute polls the queue, starts
 * each child through its execute call and blocks on the returned future before taking the next
 * one. Every queue operation locks the list, so step handlers or other threads can add or clear
 * commands while the loop runs. Cancelling the group stops the loop and cancels the step in
 * flight.
 */
package ru.pelraro.mailbox.cmd;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONException;

import java.util.LinkedList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Sequential command group: runs its queued commands one after another, each on its own executor,
 * waiting for each to finish. A command may queue further commands while the group runs; the
 * group stops when the queue is empty, on cancellation, or after a failed step drops the rest.
 */
@LogConfig(logLevel = Level.D, logTag = "MailboxCommand")
public class MailboxCommand extends Command<Object, Object> {

    private static final Log LOG = Log.getLog(MailboxCommand.class);

    private final LinkedList<Command<?, ?>> commands = new LinkedList<Command<?, ?>>();
    /**
     * Volatile so that a thread which cancels the group reads the step that is running now.
     */
    private volatile Command<?, ?> currentCommand;

    public MailboxCommand() {
        super(null);
    }

    public void addCommand(Command<?, ?> command) {
        synchronized (commands) {
            commands.addLast(command);
        }
    }

    public void addCommandAtFront(Command<?, ?> command) {
        synchronized (commands) {
            commands.addFirst(command);
        }
    }

    public void removeAllCommands() {
        synchronized (commands) {
            commands.clear();
        }
    }

    public boolean hasMoreCommands() {
        synchronized (commands) {
            return !commands.isEmpty();
        }
    }

    /**
     * The step that runs now, or null between steps.
     */
    @Nullable
    protected Command<?, ?> getCurrentCommand() {
        return currentCommand;
    }

    @Nullable
    private Command<?, ?> pollCommand() {
        synchronized (commands) {
            return commands.pollFirst();
        }
    }

    @Nullable
    @Override
    protected Object onExecute(CommandContext context) {
        Command<?, ?> command;
        // Cancellation is checked before each poll: a step already running finishes or is
        // cancelled through onCancelled, but no new step starts.
        while (!isCancelled() && (command = pollCommand()) != null) {
            currentCommand = command;
            try {
                onExecuteCommand(command, context);
            } catch (JSONException e) {
                LOG.e("Unable to handle result of " + command, e);
                // A JSON failure in a subclass's handling ends the group with an error status;
                // clearing the queue makes the next poll return null, so the loop exits.
                setResult(new CommandStatus.ERROR<>(e));
                removeAllCommands();
            } finally {
                // Cleared in finally, so a step that throws never leaves a stale current command
                // behind for onCancelled to cancel.
                currentCommand = null;
            }
        }
        onExecutionComplete();
        // Returns whatever setResult last stored; the loop itself stores nothing when every step
        // succeeds.
        return getResult();
    }

    /**
     * Runs one step and waits for it; subclasses look at the result here and queue what follows.
     */
    @Nullable
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) throws JSONException {
        return getResultFromFuture(command.execute(context));
    }

    /**
     * A failed or cancelled step becomes the group's result, and the remaining steps are dropped.
     */
    @Nullable
    protected <T> T getResultFromFuture(Future<T> future) {
        try {
            return future.get();
        } catch (InterruptedException e) {
            LOG.w("Interrupted while waiting for a command of " + this);
            // Restores the interrupt flag so that the code running the group still sees the
            // interruption after the wait is abandoned.
            Thread.currentThread().interrupt();
            setResult(new CommandStatus.CANCELLED<>());
            removeAllCommands();
        } catch (CancelledException | CancellationException e) {
            setResult(new CommandStatus.CANCELLED<>());
            removeAllCommands();
        } catch (ExecutionException e) {
            LOG.e("Command of " + this + " failed", e);
            setResult(new CommandStatus.ERROR<>(e));
            removeAllCommands();
        }
        // Every failure path falls through to null; the failure itself is recorded only in the
        // group's result.
        return null;
    }

    /**
     * Called on the group's thread once no step is left.
     */
    protected void onExecutionComplete() {
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Read once into a local, because the loop may clear the field between the null check and
        // the cancel call.
        Command<?, ?> running = currentCommand;
        if (running != null) {
            running.cancel();
        }
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getDefaultExecutor();
    }
}
