/*
 * Watches child command completions, keeps the last CommandStatus as its own result and stops
 * further execution when a child ends badly.
 */
package ru.pelraro.logic.cmd;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;

public class CompletionStatusCommand extends CommandWithCallbacks {

    public CompletionStatusCommand() {
        super();
        // The callback is keyed to the base Command type rather than to one subclass.
        registerCallback(Command.class, new CompletionCallback());
    }

    protected class CompletionCallback implements CompletionListener {

        @Override
        public void onCommandComplete(CallbackController controller, Command command, Object o) {
            boolean stopExecution = false;
            // A status result is stored, and the run stops on any status other than OK or on a
            // cancelled command; a non-status result is not stored and stops the run only when it
            // is null or the command was cancelled.
            if (o instanceof CommandStatus) {
                setResult(o);
                if (!(o instanceof CommandStatus.OK) || command.isCancelled()) {
                    stopExecution = true;
                }
            } else {
                if (command.isCancelled() || o == null) {
                    stopExecution = true;
                }
            }
            if (stopExecution) {
                controller.stop();
            }
        }
    }
}
