/*
 * Names a session API and creates commands for it by command name, as NoAuthInfo.createCommand
 * does.
 */
package ru.pelraro.network;

import android.content.Context;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.Command;

public interface SessionApi {
	String getApiName();
	Command<?, CommandStatus<?>> createCommand(Context context, String commandName);
}
