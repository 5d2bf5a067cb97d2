/*
 * Gives an executor a sharing key and a monitor class. A null key, as DefaultReusePolicy returns,
 * means no sharing; SelfReusePolicy uses the command itself as the key.
 */
package ru.pelraro.mailbox.cmd;

/**
 * Tells an executor whether a submitted command may share the run of an equal command that is
 * already queued or running.
 */
public abstract class ReusePolicy {

    /**
     * The key that equal commands share; null when nothing is shared.
     */
    public abstract Object getKey();

    /**
     * The monitor that watches the shared runs.
     */
    public abstract Class<? extends CommandMonitor> getControllerKey();

    /**
     * Every submission runs on its own.
     */
    public static class DefaultReusePolicy extends ReusePolicy {

        @Override
        public Object getKey() {
            // Both values are null: there is no key to match and no monitor to look up.
            return null;
        }

        @Override
        public Class<? extends CommandMonitor> getControllerKey() {
            return null;
        }
    }

    /**
     * The command itself is the key: a command equal to one already running gets that run.
     */
    public static class SelfReusePolicy extends ReusePolicy {

        private final Command<?, ?> command;
        private final Class<? extends CommandMonitor> controller;

        public SelfReusePolicy(Command<?, ?> command, Class<? extends CommandMonitor> controller) {
            this.command = command;
            this.controller = controller;
        }

        @Override
        public Object getKey() {
            // Because the key is the command object, whether two commands count as equal rests on
            // the command class's equals.
            return command;
        }

        @Override
        public Class<? extends CommandMonitor> getControllerKey() {
            return controller;
        }
    }
}
