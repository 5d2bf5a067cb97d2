/*
 * MailboxCommand that waits for its result in timed progress steps and reports each step to
 * registered listeners. Starting at CONNECTING, each step is announced to observers, then the
 * future is awaited for that step's timeout; on timeout the current step advances to the next one
 * and waiting continues, and once no step is left the parent's getResultFromFuture takes over.
 * Cancellation stores a CANCELLED status, interruption or execution failure stores an ERROR
 * status, and both clear all queued commands. Observers live in a copy-on-write list, so they can
 * be added or removed while a notification runs.
 */
package ru.pelraro.auth.request;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nullable;

import ru.pelraro.mailbox.cmd.CancelledException;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.mailbox.cmd.MailboxObservable;
import ru.pelraro.mailbox.cmd.ProgressListener;

public class ProgressAuthCommand extends MailboxCommand implements MailboxObservable<ProgressStep> {

    /**
     * Step currently awaited; this class never resets it, so a later wait starts from the step an
     * earlier one reached.
     */
    private ProgressStep mCurrentStep = ProgressStep.CONNECTING;
    private final CopyOnWriteArrayList<ProgressListener<ProgressStep>> mProgressObservers = new CopyOnWriteArrayList<>();

    public ProgressAuthCommand() {
        super();
    }

    public ProgressAuthCommand(Command<?, ?>... commands) {
        this();
        for (Command<?, ?> command : commands) {
            addCommand(command);
        }
    }

    @Override
    public void addObserver(ProgressListener<ProgressStep> observer) {
        mProgressObservers.add(observer);
    }

    public void addObservers(Collection<ProgressListener<ProgressStep>> observers) {
        for (ProgressListener<ProgressStep> observer : observers) {
            addObserver(observer);
        }
    }

    @Override
    public void removeObserver(ProgressListener<ProgressStep> observer) {
        mProgressObservers.remove(observer);
    }

    @Override
    public List<ProgressListener<ProgressStep>> getObservers() {
        // Returns the live list, so changes made through it affect who gets notified.
        return mProgressObservers;
    }

    @Override
    public void notifyObservers(ProgressStep observable) {
        for (ProgressListener<ProgressStep> observer : mProgressObservers) {
            // Null entries are skipped.
            if (observer != null) {
                observer.updateProgress(observable);
            }
        }
    }

    @Nullable
    @Override
    protected <T> T getResultFromFuture(Future<T> future) {
        T result = null;
        try {
            // A successful result is both stored through setResult and returned.
            result = getResultFromAuthorizeRequest(future, mCurrentStep);
            setResult(result);
        } catch (CancelledException | CancellationException e) {
            setErrorResult(new CommandStatus.CANCELLED<>(), e);
        } catch (InterruptedException | ExecutionException e) {
            setErrorResult(new CommandStatus.ERROR<>(e), e);
        }
        return result;
    }

    /**
     * Waits for the result step by step; on each step timeout moves on to the next step.
     */
    @Nullable
    private <T> T getResultFromAuthorizeRequest(Future<T> future, @Nullable ProgressStep step) throws ExecutionException, InterruptedException {
        T result;
        try {
            // A null step means the steps are used up, so waiting falls back to the parent's
            // handling.
            if (step == null) {
                result = super.getResultFromFuture(future);
            } else {
                notifyObservers(step);
                result = future.get(step.getTimeout(), TimeUnit.SECONDS);
            }
        } catch (TimeoutException ignored) {
            // Only the timed get throws TimeoutException, so step is non-null here; for example,
            // CONNECTING waits getTimeout() seconds, then mCurrentStep becomes its next step and
            // the call recurses one level deeper per timed-out step.
            mCurrentStep = step.getNextStep();
            result = getResultFromAuthorizeRequest(future, mCurrentStep);
        }
        return result;
    }

    /**
     * Prints the stack trace, stores the status and drops every remaining command.
     */
    private void setErrorResult(CommandStatus<?> result, Exception e) {
        e.printStackTrace();
        setResult(result);
        removeAllCommands();
    }

}
