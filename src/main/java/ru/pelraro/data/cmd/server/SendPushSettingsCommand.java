/*
 * Gathers the push token, the on/off flag, the account logins and the filter state from
 * MultiAccountSettings into four POST fields, all plain strings. It sends them with TORNADO_MPOP
 * authorization, and since only success matters the reply becomes an empty result. The filters
 * field is built by toJson, which walks every PushFilter type. Params equality compares the
 * serialized strings and treats a null token or null filters safely.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterItem;
import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.MultiAccountSettings;

/**
 * Sends the push settings of the device's accounts to the push server: POST api/v1/push/settings
 * with token (the device's push token), enabled (true when pushes are on), accounts (a JSON array
 * of the logins) and filters (a JSON object: "groups" maps each filter type to whether it is on,
 * "items" lists {"type", "account", "id", "state"} per filter item). Only the reply status is
 * read.
 */
@ParamNames(names = {"api", "v1", "push", "settings"})
@LogConfig(logLevel = Level.D, logTag = "SendPushSettingsCommand")
public class SendPushSettingsCommand extends PostServerRequest<SendPushSettingsCommand.Params, MailCommandResult> {

    public SendPushSettingsCommand(Context context, MultiAccountSettings settings) {
        // Params are derived from the settings at once, so later changes to the settings do not
        // reach this request.
        super(context, new Params(settings));
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected MailCommandResult onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        return new MailCommandResult();
    }

    public static class Params extends ServerCommandEmailParams {
        @Param(method = HttpMethod.POST, name = "token")
        private final String token;
        @Param(method = HttpMethod.POST, name = "enabled")
        private final String enabled;
        @Param(method = HttpMethod.POST, name = "accounts")
        private final String accounts;
        @Param(method = HttpMethod.POST, name = "filters")
        private final String filters;

        public Params(MultiAccountSettings settings) {
            super(settings.getLogin(), settings.getServerApi());
            this.token = settings.getToken();
            // Always "true" or "false", never null.
            this.enabled = String.valueOf(settings.isEnabled());
            JSONArray logins = new JSONArray();
            // Logins go in the order getAccounts returns them; e.g. accounts l1 and l2 become
            // ["l1","l2"].
            for (MailboxProfile profile : settings.getAccounts()) {
                logins.put(profile.getLogin());
            }
            this.accounts = logins.toString();
            this.filters = toJson(settings.getFilters());
        }

        private static String toJson(FilterAccessor accessor) {
            // With no accessor there is no filters value, so the field stays null.
            if (accessor == null) {
                return null;
            }
            try {
                JSONObject groups = new JSONObject();
                JSONArray items = new JSONArray();
                // Every type gets a "groups" entry, even a type with no items.
                for (PushFilter.Type type : PushFilter.Type.values()) {
                    PushFilter group = accessor.getGroupFilter(type);
                    // A type without a group filter counts as on; otherwise the group's state
                    // decides.
                    groups.put(type.name(), group == null || group.getState());
                    // A type with no item list adds nothing to "items".
                    if (accessor.get(type) == null) {
                        continue;
                    }
                    for (PushFilterItem item : accessor.get(type)) {
                        // Each filter entry becomes one item tagged with its type name, so items
                        // of all types share one array.
                        items.put(new JSONObject().put("type", type.name()).put("account", item.getAccount())
                                .put("id", item.getItemId()).put("state", item.getState()));
                    }
                }
                // E.g. a single type T with no group filter and no items gives
                // {"groups":{"T":true},"items":[]}.
                return new JSONObject().put("groups", groups).put("items", items).toString();
            } catch (JSONException e) {
                // The builders declare no checked exceptions, so JSON failures surface as
                // IllegalArgumentException.
                throw new IllegalArgumentException(e);
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Params that = (Params) o;
            // token and filters may be null and go through String.valueOf; the constructor always
            // sets enabled and accounts.
            return super.equals(o) && String.valueOf(token).equals(String.valueOf(that.token)) && enabled.equals(that.enabled)
                    && accounts.equals(that.accounts) && String.valueOf(filters).equals(String.valueOf(that.filters));
        }

        @Override
        public int hashCode() {
            // Hashes the same four fields that equals compares, folded onto the inherited hash.
            int result = 31 * super.hashCode() + String.valueOf(token).hashCode();
            result = 31 * result + enabled.hashCode();
            return 31 * (31 * result + accounts.hashCode()) + String.valueOf(filters).hashCode();
        }
    }
}
