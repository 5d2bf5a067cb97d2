/*
 * Callback base that turns a finished configuration load into one of three calls: onError for a
 * failed status, onCancelled when the handler is inactive, or onConfigurationLoaded with the
 * loaded configuration.
 */
package ru.pelraro.config;

import ru.pelraro.mailbox.cmd.CommandResultFuture;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommand;

public abstract class ConfigurationLoadHandler implements CommandResultFuture.CommandCallback {

    private boolean active = true;

    @Override
    public void onDone(Object result) {
        // Unchecked cast: the observed future must deliver a CommandStatus of Configuration, or a
        // ClassCastException is thrown here.
        CommandStatus<Configuration> code = (CommandStatus<Configuration>) result;
        handleStatus(code);
    }

    public final void handleStatus(CommandStatus<Configuration> status) {
        // Failure is checked before the active flag, so a failed load reaches onError even when
        // the handler is inactive.
        if (!NetworkCommand.statusOK(status)) {
            onError(new LoadConfigurationException());
        } else {
            if (!active) {
                onCancelled();
            } else {
                onConfigurationLoaded(status.getData());
            }
        }
    }

    public abstract void onConfigurationLoaded(Configuration config);

    @Override
    public void onCancelled() {
    }

    @Override
    public void onError(Exception commandException) {
    }
}
