/*
 * Command that clears the SessionTracker instance for a Context on the executor registered as
 * "FILE_IO". It always produces a null result.
 */
package ru.pelraro.data.cmd;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.utils.session.SessionTracker;

public class ClearCacheCmd extends Command {
	@NonNull
	private final SessionTracker cache;

	public ClearCacheCmd(@NonNull Context context) {
		super(ClearCacheCmd.class);
		// The tracker is looked up once, at construction, so clear() acts on whichever instance
		// getInstance returned at that moment.
		this.cache = SessionTracker.getInstance(context);
	}

	@Override
	@NonNull
	protected CodeExecutor selectCodeExecutor(CommandContext context) {
		return context.getExecutor("FILE_IO");
	}

	@Override
	@Nullable
	protected Object onExecute(CommandContext context) {
		return clearCache(context);
	}

	@Nullable
	protected Void clearCache(CommandContext context) {
		cache.clear();
		return null;
	}

}
