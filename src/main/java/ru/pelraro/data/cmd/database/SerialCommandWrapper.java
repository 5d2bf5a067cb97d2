/*
 * Runs another command on the SERIAL executor and blocks until it finishes. It returns the
 * delegate's result, or an ERROR status if the wait is interrupted or the delegate fails. The
 * delegate gets a SerialCommandContext in which asking for SERIAL throws, since the wrapper
 * already occupies that executor and a nested serial task would deadlock.
 */
package ru.pelraro.data.cmd.database;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.ExecutionException;

import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ReusePolicy;

public class SerialCommandWrapper<R> extends Command<Void, Object> {

	private final Command<?, R> delegate;

	SerialCommandWrapper(Command<?, R> delegate) {
		super(null);
		this.delegate = delegate;
	}

	public static <R> SerialCommandWrapper<R> wrap(Command<?, R> command) {
		return new SerialCommandWrapper<R>(command);
	}

	@Override
	@NonNull
	protected CodeExecutor selectCodeExecutor(CommandContext context) {
		return context.getExecutor("SERIAL");
	}

	@Override
	@Nullable
	protected Object onExecute(CommandContext context) {
		// The delegate runs with its own context, not the one passed in, so it cannot obtain the
		// serial executor.
		CommandContext commandContext = createCommandContext();
		try {
			// get() holds the serial worker until the delegate's result is ready.
			return delegate.execute(commandContext).get();
		} catch (InterruptedException | ExecutionException e) {
			// Interruption and delegate failure both become a new ERROR status, so callers cannot
			// tell them apart.
			return new CommandStatus.ERROR<R>();
		}
	}

	@NonNull
	protected CommandContext createCommandContext() {
		return new SerialCommandContext();
	}

	@Override
	@NonNull
	protected ReusePolicy getReusePolicy() {
		return new ReusePolicy.DefaultReusePolicy();
	}

	protected static class SerialCommandContext implements CommandContext {

		@Override
		public CodeExecutor getDefaultExecutor() {
			return CommandExecutors.getInstance().getDefaultExecutor();
		}

		@Override
		public CodeExecutor getExecutor(String executorName) {
			if ("SERIAL".equals(executorName)) {
				// Any request for the serial executor from inside the delegate fails fast instead
				// of queueing behind the wrapper.
				throw new IllegalStateException("Don't use Pools.SERIAL inside of this command because of deadlock");
			} else {
				return CommandExecutors.getInstance().getExecutor(executorName);
			}
		}
	}
}
