/*
 * Wraps a notification analytics manager in a command so that taking a snapshot of notification
 * settings runs through the command framework. The command picks the executor registered as "IPC",
 * and executing it hands the command context to the manager's updateState. It returns no result.
 */
package ru.pelraro.logic.analytics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;

public class NotificationAnalyticsCommand extends Command {

	private final NotificationAnalyticsManager manager;

	public NotificationAnalyticsCommand(NotificationAnalyticsManager manager) {
		// Passes null as the command's parameter, because everything the command needs comes from
		// the manager and the context.
		super(null);
		this.manager = manager;
	}

	@Override
	@NonNull
	protected CodeExecutor selectCodeExecutor(CommandContext commandContext) {
		// Chooses the executor by name from the context, so the manager's blocking database reads
		// run there and not on the caller's thread.
		return commandContext.getExecutor("IPC");
	}

	@Nullable
	@Override
	protected Object onExecute(CommandContext commandContext) {
		// Always returns null. Its only effect is the manager updating its state and, when that
		// state changes, reporting it.
		return runAnalytics(commandContext);
	}

	@Nullable
	protected Void runAnalytics(CommandContext commandContext) {
		manager.updateState(commandContext);
		return null;
	}
}
