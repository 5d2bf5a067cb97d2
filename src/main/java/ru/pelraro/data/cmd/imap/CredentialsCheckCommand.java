/*
 * Checks an account's credentials by running its child commands and turning their outcomes into
 * one result string. When ResolveCredentialsCommand succeeds, an ImapLoginCommand is added with
 * the resolved credentials, and the login's status then picks between "check_result_ok",
 * "check_result_invalid_credentials" and "check_result_error". Each child's own status is still
 * returned unchanged to the base class.
 */
package ru.pelraro.data.cmd.imap;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.auth.request.ProgressAuthCommand;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommandStatus;

public class CredentialsCheckCommand extends ProgressAuthCommand {

    private final ImapAccountManager accountManager;

    public CredentialsCheckCommand(ImapAccountManager accountManager, Command<?, ?>... commands) {
        super(commands);
        this.accountManager = accountManager;
    }

    @Override
    @Nullable
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) throws JSONException {
        T t = super.onExecuteCommand(command, context);
        if (command instanceof ResolveCredentialsCommand) {
            if (t instanceof CommandStatus.OK) {
                // The credentials come from the resolve command's stored result rather than from
                // t; t only decides whether it succeeded.
                addCommand(new ImapLoginCommand(
                        ((CommandStatus<ImapCredentials>) ((ResolveCredentialsCommand) command).getResult()).getData(),
                        accountManager));
            } else {
                // no credentials
                setResult(new CommandStatus.ERROR<>("check_result_invalid_credentials"));
            }
        } else if (command instanceof ImapLoginCommand) {
            if (t instanceof CommandStatus.OK) {
                setResult(new CommandStatus.OK<>("check_result_ok"));
            } else if (t instanceof NetworkCommandStatus.NO_AUTH) {
                setResult(new CommandStatus.ERROR<>("check_result_invalid_credentials"));
            } else {
                // an error happened
                setResult(new CommandStatus.ERROR<>("check_result_error"));
            }
        }
        return t;
    }
}
