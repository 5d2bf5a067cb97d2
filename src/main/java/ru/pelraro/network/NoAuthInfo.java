/*
 * Records which command failed authorization, a message, and the session API that can create that
 * command again by name; createCommand hands the stored name back to the API unchanged.
 */
package ru.pelraro.network;

import android.content.Context;
import android.support.annotation.Nullable;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;

public class NoAuthInfo {

	private final String commandName;
	private final String message;
	private final SessionApi sessionApi;

	public NoAuthInfo(String commandName, SessionApi sessionApi, String message) {
		this.commandName = commandName;
		this.message = message;
		this.sessionApi = sessionApi;
	}

	public String getCommandName() {
		return commandName;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Requires a non-null session API; only the returned name may be null.
	 */
	@Nullable
	public String getSessionApiName() {
		return sessionApi.getApiName();
	}

	public Command<?, CommandStatus<?>> createCommand(Context context) {
		return sessionApi.createCommand(context, commandName);
	}
}
