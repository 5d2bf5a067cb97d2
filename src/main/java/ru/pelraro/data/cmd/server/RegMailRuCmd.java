/*
 * Runs one sub-command, the address check, through the MailboxCommand pipeline and keeps its data
 * when it succeeds. When execution ends, it packs that data with the configuration's libverify
 * flag into a Result. onExecuteCommand fills checkEmailResult and onExecutionComplete reads it, so
 * the field has to be set before completion is reached. If the check never returns OK, the field
 * stays null.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONException;

import javax.annotation.Nullable;

import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.registration.request.CheckEmailCmd;
import ru.pelraro.registration.request.GetAltEmailByNameCmd;
import ru.pelraro.registration.ui.AccountData;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The first step of a registration in the own service: asks the registration host whether the
 * wanted address is free (CheckEmailCmd, api/v1/signup/exists) and tells whether the phone is to
 * be confirmed by the verification service (the libverify_enabled flag of the configuration). The
 * result is always a Result; its check result is null when the check failed, so the server gets
 * to reject the address at sign-up.
 */
@LogConfig(logLevel = Level.D, logTag = "RegMailRuCmd")
public class RegMailRuCmd extends MailboxCommand {

    private static final Log LOG = Log.getLog(RegMailRuCmd.class);

    private final Context context;
    private final CheckEmailCmd<CheckEmailCmd.Params> checkEmailCmd;
    @Nullable
    private GetAltEmailByNameCmd.Result checkEmailResult;

    public RegMailRuCmd(Context context, AccountData accountData) {
        // Keeps the application context, which outlives the caller's screen, for reading the
        // configuration at completion.
        this.context = context.getApplicationContext();
        checkEmailCmd = new CheckEmailCmd<>(context, new CheckEmailCmd.Params(accountData));
        // Registering the check here makes it the command's only step.
        addCommand(checkEmailCmd);
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) throws JSONException {
        T result = super.onExecuteCommand(command, context);
        // An identity comparison picks out the address check among the commands that pass through
        // this hook.
        if (command == checkEmailCmd) {
            if (result instanceof CommandStatus.OK) {
                // Only an OK status carries the check's data; any other status leaves the field
                // null.
                checkEmailResult = (GetAltEmailByNameCmd.Result) ((CommandStatus.OK<?>) result).getData();
            } else {
                LOG.w("Email check failed: " + result);
            }
        }
        // The status is passed on unchanged, so the framework sees the same outcome.
        return result;
    }

    @Override
    protected void onExecutionComplete() {
        // The flag is read at completion rather than at construction, so it reflects the
        // configuration as it stands then.
        boolean libVerifyEnabled = ConfigurationRepository.from(context).getConfiguration().isLibverifyEnabled();
        setResult(new Result(checkEmailResult, libVerifyEnabled));
    }

    public static class Result {
        @Nullable
        private final GetAltEmailByNameCmd.Result checkEmailResult;
        private final boolean libVerifyEnabled;

        public Result(@Nullable GetAltEmailByNameCmd.Result checkEmailResult, boolean libVerifyEnabled) {
            this.checkEmailResult = checkEmailResult;
            this.libVerifyEnabled = libVerifyEnabled;
        }

        /**
         * The answer of the address check, or null when the check failed.
         */
        @Nullable
        public GetAltEmailByNameCmd.Result getCheckEmailResult() {
            return checkEmailResult;
        }

        public boolean isLibVerifyEnabled() {
            return libVerifyEnabled;
        }
    }
}
