/*
 * Command that checks a PinCode against the PinCallback on the "IPC" executor and returns the
 * CheckPinStatus the callback produces. The code passed at construction becomes the command's
 * params.
 */
package ru.pelraro.data.cmd.pin;

import android.support.annotation.NonNull;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.ui.fragments.settings.pin.CheckPinStatus;
import ru.pelraro.ui.fragments.settings.pin.PinCallback;
import ru.pelraro.ui.fragments.settings.pin.PinCode;

public class PinCheckCmd extends Command {
    private PinCallback pinManager;

    public PinCheckCmd(PinCallback pinManager, PinCode pinCode) {
        super(pinCode);
        this.pinManager = pinManager;
    }

    @Override
    protected Object onExecute(CommandContext context) {
        return checkPin(context);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("IPC");
    }

    protected CheckPinStatus checkPin(CommandContext context) {
        // The cast relies on the constructor having stored the PinCode as params.
        return pinManager.checkPin((PinCode) getParams());
    }

}
