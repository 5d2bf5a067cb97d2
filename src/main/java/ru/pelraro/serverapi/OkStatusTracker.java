/*
 * Formatter that returns null for a null or OK status and otherwise the status class's simple
 * name; ok stays true once set.
 */
package ru.pelraro.serverapi;

import ru.pelraro.analytics.Formatter;
import ru.pelraro.mailbox.cmd.CommandStatus;

public class OkStatusTracker implements Formatter<CommandStatus<?>> {
    private boolean ok;

    @Override
    public String format(CommandStatus<?> status) {
        if (status == null || status instanceof CommandStatus.OK) {
            ok = true;
            return null;
        }
        return status.getClass().getSimpleName();
    }

    public boolean getOk() {
        return ok;
    }
}
