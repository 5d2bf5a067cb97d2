/*
 * A mailbox command group in which listeners react to the completion of one specific command
 * instance or of any command of a given class. After each sub-command runs, the processor list is
 * copied under the lock and each processor is offered the command and its result in list order. A
 * listener can queue more commands through its controller, or call stop so that the processors
 * after it are not called for this command. insertProcessor keeps the order: a processor for a
 * superclass comes before one for its subclass, and for the same class, class processors come
 * before instance processors.
 */
package ru.pelraro.logic.cmd;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailboxCommand;

public class CommandWithCallbacks extends MailboxCommand {

    /**
     * Kept sorted by insertProcessor; it is changed only while holding the lock on this.
     */
    private final LinkedList<Processor<?, ?>> mCommandProcessors = new LinkedList<>();

    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext commandContext) throws JSONException {
        T result = super.onExecuteCommand(command, commandContext);
        // A new controller for each command, so stop affects only the current command's dispatch.
        CallbackContext controller = new CallbackContext();
        // Iterating over a copy lets listeners register callbacks or commands during dispatch;
        // processors added now are not offered the current command.
        List<Processor<?, ?>> copy = copyProcessorsList();
        for (Processor<?, ?> processor : copy) {
            processor.process(command, result, controller);
            if (controller.isStopped()) {
                break;
            }
        }
        return result;
    }

    @NonNull
    private synchronized List<Processor<?, ?>> copyProcessorsList() {
        return new ArrayList<>(mCommandProcessors);
    }


    public <C extends Command<?, R>, R> CancelableHandle addCommand(C command, CompletionListener<C, R> listener) {
        InstanceProcessor<R, C> newProcessor = new InstanceProcessor<>(command, listener);
        // The processor is inserted before the command is queued, so it is already in the list
        // when the command's completion is dispatched.
        synchronized (this) {
            insertProcessor(newProcessor);
            addCommand(command);
        }
        return new ProcessorHandle(newProcessor);
    }

    public <C extends Command<?, R>, R> CancelableHandle registerCallback(Class<? extends C> commandClass,
                                                                          CompletionListener<? super C, R> listener) {
        ClassProcessor<R, C> newProcessor = new ClassProcessor<>(commandClass, listener);
        synchronized (this) {
            insertProcessor(newProcessor);
        }
        return new ProcessorHandle(newProcessor);
    }

    private void insertProcessor(Processor<?, ?> newProcessor) {
        // Scans backwards from the end and inserts after the last processor that precedes the new
        // one, so among equal processors a newer one runs after older ones.
        ListIterator<Processor<?, ?>> iterator = mCommandProcessors.listIterator(mCommandProcessors.size());
        while (iterator.hasPrevious()) {
            Processor<?, ?> current = iterator.previous();
            if (current.precedes(newProcessor)) {
                iterator.next();
                iterator.add(newProcessor);
                return;
            }
        }
        // Reached when no existing processor precedes the new one, for example an unrelated
        // command class, so the new processor goes to the front.
        mCommandProcessors.addFirst(newProcessor);
    }

    private class CallbackContext implements CallbackController {

        private boolean stopped;

        @Override
        public <C extends Command<?, R>, R> CancelableHandle addCommand(C command, CompletionListener<C, R> listener) {
            return CommandWithCallbacks.this.addCommand(command, listener);
        }

        @Override
        public void addCommand(Command<?, ?> command) {
            CommandWithCallbacks.this.addCommand(command);
        }

        @Override
        public synchronized void stop() {
            stopped = true;
        }

        public synchronized boolean isStopped() {
            return stopped;
        }
    }

    private class ProcessorHandle implements CancelableHandle {

        private final Processor<?, ?> processor;

        public ProcessorHandle(Processor<?, ?> processor) {
            this.processor = processor;
        }
    }

    private static class ClassProcessor<R, C extends Command<?, R>> extends Processor<C, R> {

        private Class<? extends Command<?, R>> commandClass;

        protected ClassProcessor(Class<? extends Command<?, R>> clazz, CompletionListener<? super C, ? super R> listener) {
            super(listener);
            commandClass = clazz;
        }

        @Override
        public <T> void process(Command<?, T> command, T r, CallbackController controller) {
            // isInstance also matches subclasses of the registered class.
            if (commandClass.isInstance(command)) {
                ((CompletionListener) getListener()).onCommandComplete(controller, command, (R) r);
            }
        }

        @Override
        public Class<? extends Command> getCommandClass() {
            return commandClass;
        }

        @Override
        public String toString() {
            return "Class processor "
                    + commandClass.getSimpleName() + " by " + getListener().getClass().getSimpleName();
        }

        @Override
        public int getPriority() {
            // Higher than InstanceProcessor's 0, so for the same command class a class callback
            // comes first.
            return 1;
        }

    }

    private static class InstanceProcessor<R, C extends Command<?, R>> extends Processor<C, R> {

        private C command;

        protected InstanceProcessor(C command, CompletionListener<? super C, ? super R> listener) {
            super(listener);
            this.command = command;
        }

        @Override
        public <T> void process(Command<?, T> source, T r, CallbackController controller) {
            // Matches by identity, so a different command object that is equal to this one does
            // not trigger the listener.
            if (source == command) {
                getListener().onCommandComplete(controller, command, (R) r);
            }
        }

        @Override
        public Class<? extends Command> getCommandClass() {
            // Uses the runtime class of the instance, which precedes() compares with the class
            // that class processors registered.
            return command.getClass();
        }

        @Override
        public int getPriority() {
            return 0;
        }
    }

    private static abstract class Processor <C extends Command<?, R>, R> {

        private final CompletionListener<? super C, ? super R> listener;

        protected Processor(CompletionListener<? super C, ? super R> listener) {
            this.listener = listener;
        }

        protected CompletionListener<? super C, ? super R> getListener() {
            return listener;
        }

        public abstract <T> void process(Command<?, T> source, T result, CallbackController controller);

        /**
         * Example: with a class processor for Foo (priority 1) already present and a Foo instance
         * processor (priority 0) added, 1 >= 0 places the new one after it; added the other way
         * round, 0 >= 1 fails and the class processor is placed first.
         */
        public boolean precedes(Processor<?, ?> another) {
            if (getCommandClass().equals(another.getCommandClass())) {
                return getPriority() >= another.getPriority();
            } else {
                // For different classes, this processor comes first only if its class is a
                // superclass of the other's class; unrelated classes give false.
                return getCommandClass().isAssignableFrom(another.getCommandClass());
            }
        }

        public abstract Class<? extends Command> getCommandClass();

        public abstract int getPriority();

    }

    public interface CompletionListener<C extends Command<?, ? extends R>, R> {

        void onCommandComplete(CallbackController controller, C command, R result);
    }

    public interface CallbackController {

        <C extends Command<?, R>, R> CancelableHandle addCommand(C command, CompletionListener<C, R> listener);

        void stop();

		void addCommand(Command<?, ?> command);
    }

    public interface CancelableHandle {

    }
}
