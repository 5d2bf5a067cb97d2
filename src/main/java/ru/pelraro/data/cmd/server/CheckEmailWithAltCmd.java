/*
 * Runs a CheckEmailCmd for the given account data. When that check returns OK, its data is stored
 * as the alternative-email result, together with the alt-email flag from the app configuration, in
 * a shared CheckEmailResult. The result object is created before the child command is queued, so
 * onExecuteCommand can cast getResult() when the check finishes.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.registration.request.CheckEmailCmd;
import ru.pelraro.registration.request.GetAltEmailByNameCmd;
import ru.pelraro.registration.ui.AccountData;
import ru.pelraro.utils.Locator;

public class CheckEmailWithAltCmd extends MailboxCommand {

    public static class CheckEmailResult {
        private boolean enabled;
        private GetAltEmailByNameCmd.Result altEmailResult;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public GetAltEmailByNameCmd.Result getAltEmailResult() {
            return altEmailResult;
        }

        public void setAltEmailResult(GetAltEmailByNameCmd.Result altEmailResult) {
            this.altEmailResult = altEmailResult;
        }
    }

    private AccountData accountData;
    private Context context;

    public CheckEmailWithAltCmd(Context context, AccountData accountData) {
        this.accountData = accountData;
        this.context = context;
        // This must run before addCommand, so the result object exists by the time the queued
        // check completes.
        setResult(new CheckEmailResult());
        addCommand(new CheckEmailCmd<>(this.context, new CheckEmailCmd.Params(this.accountData)));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext executor) throws JSONException {
        Object result = super.onExecuteCommand(command, executor);
        // Any status other than OK leaves the result at its defaults: enabled false and a null alt
        // result. In both cases the child's result is passed back unchanged.
        if (command instanceof CheckEmailCmd && result instanceof CommandStatus.OK) {
            ((CheckEmailResult)getResult()).setAltEmailResult((GetAltEmailByNameCmd.Result) ((CommandStatus.OK) result).getData());
            // The flag is read when the check completes, not when the command is constructed.
            boolean enabled = Locator.from(context).locate(ConfigurationProvider.class).getConfiguration().isAltEmailEnabled();
            ((CheckEmailResult)getResult()).setEnabled(enabled);
        }
        return (T) result;
    }
}
