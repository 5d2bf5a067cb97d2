/*
 * Builds an UnsubscribePushSettings from the fetch params plus the push transport's expired token,
 * with no network call of its own. It runs on the "IPC" executor and reads the transport from the
 * application context, which must be a MailApplication.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.MailApplication;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.push.UnsubscribePushSettings;

/**
 * Gathers the push settings like FetchPushSettingsCommand, with the token the push service
 * replaced (the transport's expired token), so the push server unsubscribes it; the result is the
 * UnsubscribePushSettings.
 */
public class UnsubscribePushCommand extends Command<FetchPushSettingsCommand.FetchParams, UnsubscribePushSettings> {

    private final Context context;

    public UnsubscribePushCommand(Context context, FetchPushSettingsCommand.FetchParams params) {
        super(params);
        // Only the application context is kept, and onExecute casts it to MailApplication, so any
        // other Application class makes that cast fail.
        this.context = context.getApplicationContext();
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("IPC");
    }

    @Override
    protected UnsubscribePushSettings onExecute(CommandContext commandContext) {
        FetchPushSettingsCommand.FetchParams params = getParams();
        // Both the params' token and the transport's expired token are passed, so the settings
        // carry the current and the replaced token side by side.
        String expiredToken = ((MailApplication) context).getPushTransport().getExpiredToken();
        return new UnsubscribePushSettings(params.isEnabled(), params.getToken(), expiredToken, params.getProfiles(),
                params.getFilters(), params.getLogin(), params.getServerApi());
    }
}
