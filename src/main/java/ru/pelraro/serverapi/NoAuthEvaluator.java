/*
 * Formatter for command statuses that carry missing-authorisation details. format pulls NoAuthInfo
 * out of BAD_SESSION or NO_AUTH statuses and hands it to a subclass, which turns it into a string:
 * either the API name resolved for the failed command or the session API name. When no info is
 * found the result is null and a flag is raised that callers can read afterwards through
 * getNoAuth.
 */
package ru.pelraro.serverapi;

import android.content.Context;
import android.support.annotation.Nullable;

import ru.pelraro.analytics.Formatter;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.NoAuthInfo;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "NoAuthEvaluator")
public abstract class NoAuthEvaluator implements Formatter<CommandStatus<?>> {
    private static final Log log = Log.getLog(NoAuthEvaluator.class);

    private boolean noAuth;

    @Override
    public String format(CommandStatus<?> status) {
        // Any other status type, or an auth status whose info is null, lands in the null branch.
        NoAuthInfo sessionInfo = extractSessionInfo(status);
        if (sessionInfo == null) {
            // The flag is never cleared, so after one such status it stays true for the life of
            // this evaluator.
            noAuth = true;
            return null;
        }

        return extractMessage(sessionInfo);
    }

    @Nullable
    public static NoAuthInfo extractSessionInfo(CommandStatus<?> status) {
        NoAuthInfo sessionInfo = null;
        if (status instanceof NetworkCommandStatus.BAD_SESSION) {
            sessionInfo = ((NetworkCommandStatus.BAD_SESSION) status).getAuthInfo();
        } else if (status instanceof NetworkCommandStatus.NO_AUTH) {
            sessionInfo = ((NetworkCommandStatus.NO_AUTH) status).getAuthInfo();
        }
        return sessionInfo;
    }

    public boolean getNoAuth() {
        return noAuth;
    }

    protected abstract String extractMessage(NoAuthInfo sessionInfo);

    public static class ConfiguredNoAuthEvaluator extends NoAuthEvaluator {
        private final NoAuthConfig config;

        public ConfiguredNoAuthEvaluator(NoAuthConfig config) {
            this.config = config;
        }

        @Override
        protected String extractMessage(NoAuthInfo sessionInfo) {
            String commandName = sessionInfo.getCommandName();
            // A new resolver is built per call from the stored context and account config.
            return new ApiNameResolver.ForAccount(config.context, config.accountConfig).resolve(commandName);
        }

        public static class NoAuthConfig {
            private final Context context;
            private final ServerConfig accountConfig;

            public NoAuthConfig(Context context, ServerConfig accountConfig) {
                this.context = context;
                this.accountConfig = accountConfig;
            }
        }
    }

    public static class SimpleNoAuthEvaluator extends NoAuthEvaluator {
        @Override
        protected String extractMessage(NoAuthInfo sessionInfo) {
            // Needs no configuration; the session API name comes straight from the info.
            return sessionInfo.getSessionApiName();
        }
    }
}
