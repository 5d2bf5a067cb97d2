/*
 * Runs on the "IPC" executor and does no I/O of its own: onExecute copies the values carried in
 * FetchParams into a fresh MultiAccountSettings. FetchParams is itself a MultiAccountSettings, so
 * callers fill it once and the command returns a separate instance built from its getters.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.serverapi.Timestamp;
import ru.pelraro.util.push.MultiAccountSettings;

/**
 * Gathers the push settings of the accounts that take part in push (the device token, whether
 * pushes are on, the accounts and their filters) into the settings sent to the push server; the
 * result is the MultiAccountSettings.
 */
public class FetchPushSettingsCommand extends Command<FetchPushSettingsCommand.FetchParams, MultiAccountSettings> {

    public FetchPushSettingsCommand(Context context, FetchParams params) {
        super(params);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("IPC");
    }

    @Override
    protected MultiAccountSettings onExecute(CommandContext context) {
        FetchParams params = getParams();
        // Builds a new object rather than returning the params, passing getProfiles as the
        // accounts argument.
        return new MultiAccountSettings(params.isEnabled(), params.getToken(), params.getProfiles(),
                params.getFilters(), params.getLogin(), params.getServerApi());
    }

    /**
     * The settings as gathered; the command hands them on in a MultiAccountSettings of their own.
     */
    public static class FetchParams extends MultiAccountSettings {

        public FetchParams(boolean enabled, String token, List<MailboxProfile> profiles, FilterAccessor filters,
                           String login, Timestamp serverApi) {
            // The profiles list is copied into a new ArrayList, so later changes to the caller's
            // list do not alter these settings; a null list throws here.
            super(enabled, token, new ArrayList<>(profiles), filters, login, serverApi);
        }

        public List<MailboxProfile> getProfiles() {
            return getAccounts();
        }
    }
}
