/*
 * Runs child commands, remembering the class of the last one executed and keeping the latest
 * non-null child result as its own.
 */
package ru.pelraro.logic.cmd;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailboxCommand;

public class LastCommandTrackingCommand extends MailboxCommand {

	private Class<?> lastCommandClass;

	@Override
	protected synchronized void setResult(Object result) {
		// A later child that yields null leaves the earlier result in place, while
		// lastCommandClass still moves on to that child.
		if (result != null) {
			super.setResult(result);
		}
	}

	@Nullable
	@Override
	protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) throws JSONException {
		Object result = super.onExecuteCommand(command, context);
		setResult(result);
		lastCommandClass = command.getClass();
		return (T) result;
	}

	public Class<?> getWrappedClass() {
		return lastCommandClass;
	}
}
