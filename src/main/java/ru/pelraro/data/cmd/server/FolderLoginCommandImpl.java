/*
 * Sends a folder id and password to open a protected folder under TORNADO_MPOP authorization.
 * Params split the AccessRule into the posted folder and password strings and keep the rule
 * itself. On success the command returns that same rule without reading the reply body, so callers
 * get back what they sent. The raw PostServerRequest type makes the result an Object, hence the
 * cast of getParams.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.logic.content.AccessRule;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Opens a password-protected folder: POST api/v1/folders/open with folder (id) and password.
 * Success echoes the access rule, like the legacy folderlogin; a wrong password comes back as a
 * non-200 body status.
 */
@ParamNames(names = {"api", "v1", "folders", "open"})
@LogConfig(logLevel = Level.D, logTag = "FolderLoginCommandImpl")
public class FolderLoginCommandImpl extends PostServerRequest {

    public FolderLoginCommandImpl(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        // The cast holds because the constructor only accepts this Params type.
        return ((Params) getParams()).accessRule;
    }

    public static class Params extends ServerCommandEmailParams {

        @Param(method = HttpMethod.POST, name = "folder")
        private final String folder;
        @Param(method = HttpMethod.POST, name = "password")
        private final String password;
        private final AccessRule accessRule;

        public Params(MailboxContext mailboxContext, AccessRule accessRule) {
            super(MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
            this.accessRule = accessRule;
            // Example: a rule for folder 7 posts folder "7"; both posted strings are taken once,
            // here, from the rule as it is at construction.
            this.folder = String.valueOf(accessRule.getFolderId());
            this.password = accessRule.getPassword();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            // Equality rests on the rule alone plus the base fields, since folder and password
            // come from it.
            return accessRule.equals(((Params) o).accessRule);
        }

        @Override
        public int hashCode() {
            return 31 * super.hashCode() + accessRule.hashCode();
        }
    }
}
