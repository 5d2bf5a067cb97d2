/*
 * Command that turns a link URL into a Segue. The URL first goes through the configured
 * replacement rules in resolveUrl, then through unwrapUrl when the link config is enabled, and the
 * result is offered to each Resolver in list order; the first non-null Segue wins and null means
 * none matched. Along the way it logs a fees-link event when the final URL matches the fees
 * pattern, and a URL-open event recording whether rewriting changed the URL and whether a
 * TrustedUrlResolver matched. Replacement rules and link settings are read from the configuration
 * once, in the constructor.
 */
package ru.pelraro.logic.navigation;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.analytics.Formatter;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.logic.markdown.Condition;
import ru.pelraro.logic.markdown.ConditionChecker;
import ru.pelraro.logic.navigation.resolvers.Resolver;
import ru.pelraro.logic.navigation.resolvers.TrustedUrlResolver;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "FindSegueCommand")
public class FindSegueCommand extends Command {

    private static final Log LOG = Log.getLog(FindSegueCommand.class);

    /**
     * Input of the command: the raw URL and the ordered resolvers to try; equality covers both
     * fields.
     */
    public static class SegueParams {

        private final String url;
        private final List<Resolver> handlers;

        public SegueParams(String url, List<Resolver> handlers) {
            this.url = url;
            this.handlers = handlers;
        }

        public String getUrl() {
            return url;
        }

        public List<Resolver> getHandlers() {
            return handlers;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SegueParams that = (SegueParams) o;
            return Objects.equals(url, that.url) &&
                    Objects.equals(handlers, that.handlers);
        }

        @Override
        public int hashCode() {
            return Objects.hash(url, handlers);
        }
    }

    private final Context context;
    private final List<Configuration.RuleConfig> rules;
    private final Configuration.LinkConfig settings;

    public FindSegueCommand(Context context, SegueParams params) {
        super(params);
        this.context = context;
        // Rules and link config are copied at construction, so configuration changes apply only to
        // commands created afterwards.
        this.rules = ConfigurationRepository.from(context).getConfiguration().getLinksReplacementRules();
        settings = ConfigurationRepository.from(context).getConfiguration().getLinkConfig();
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext commandExecutor) {
        // Runs on the executor that the command context registers under the "IPC" key.
        return commandExecutor.getExecutor("IPC");
    }

    @Nullable
    @Override
    protected Object onExecute(CommandContext commandExecutor) {
        return findSegue(commandExecutor);
    }

    @Nullable
    protected Segue findSegue(CommandContext commandExecutor) {
        // Rule-based rewriting runs before unwrapping, so a rule's result can itself be unwrapped
        // by the link pattern.
        String url = unwrapUrl(resolveUrl(((SegueParams) getParams()).getUrl()));
        trackFeesAction(url);
        Segue segue = null;
        // List order is priority: the loop stops at the first resolver returning a Segue.
        for (Resolver handler : ((SegueParams) getParams()).getHandlers()) {
            segue = handler.resolve(url);
            if (segue != null) {
                if (settings.isEnabled()) {
                    // clicker is true when rewriting or unwrapping changed the URL relative to the
                    // original parameter.
                    trackUrlOpen(!TextUtils.equals(url, ((SegueParams) getParams()).getUrl()),
                            handler instanceof TrustedUrlResolver);
                }
                break;
            }
        }
        return segue;
    }

    @Analytics
    private void trackFeesAction(String url) {
        // The event is logged only when the filter accepted the URL, so its Action value is always
        // "click".
        Context context = getContext();
        Map<String,String> params = new LinkedHashMap<>();
        FeesLinkFilter linkFormatter = new FeesLinkFilter(getFeesLink());
        params.put("Action", String.valueOf(linkFormatter.format(url)));
        boolean feesActionToIgnore = linkFormatter.isRejected();

        // Contexts that are AnalyticsContext instances are skipped here, as in trackUrlOpen.
        if(!(context instanceof AnalyticsContext) && !feesActionToIgnore) {
            AnalyticsLoggers.getLogger(context)
                    .logEvent("FinesURLIdSig_Action", params);
        }
    }

    @Keep
    private String getFeesLink() {
        return context.getString(com.my.mail.R.string.fee_payments_link);
    }

    @Analytics
    private void trackUrlOpen(boolean isClicker, boolean isTrusted) {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("clicker", String.valueOf(isClicker));
        params.put("trusted", String.valueOf(isTrusted));
        if(!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("ReadViewOpenURL_Action", params);
        }
    }

    private String resolveUrl(String url) {
        // Rules are checked in order and only those whose target is a prefix of the URL apply;
        // when conditions hold the first such rule removes the original-url parameter and returns.
        for (Configuration.RuleConfig rule : rules) {
            if (url.startsWith(rule.getTarget())) {
                if (matchesAny(rule.getConditions())) {
                    return stripOriginalUrl(url);
                } else {
                    // When conditions fail, the decoded original-url value replaces the URL; if
                    // absent, later rules are still tried and the URL is kept if none applies.
                    String origUrl = extractOriginalUrl(url);
                    if (origUrl != null) {
                        return origUrl;
                    }
                }
            }
        }
        return url;
    }

    /**
     * Despite its name, the result is whatever ConditionChecker decides for the whole list in this
     * context.
     */
    private boolean matchesAny(List<Condition> conditions) {
        ConditionChecker checker = new ConditionChecker(conditions);
        return checker.check(context);
    }

    @Nullable
    private String extractOriginalUrl(@NonNull String url) {
        try {
            // getQueryParameter gives the value already decoded. It throws
            // UnsupportedOperationException for opaque URIs such as mailto:, hence the catch.
            return Uri.parse(url).getQueryParameter("original-url");
        } catch (UnsupportedOperationException e) {
            LOG.e("Failed to extract original URL!", e);
        }
        return null;
    }

    @NonNull
    private String stripOriginalUrl(@NonNull String url) {
        // Opaque URIs throw UnsupportedOperationException on query access and are returned
        // unchanged.
        Uri uri = Uri.parse(url);
        try {
            Set<String> names = uri.getQueryParameterNames();
            if (!names.contains("original-url")) {
                return url;
            }
            Uri.Builder builder = new Uri.Builder()
                    .scheme(uri.getScheme())
                    .authority(uri.getAuthority())
                    .path(uri.getPath());
            for (String name : names) {
                if (!name.equals("original-url")) {
                    builder.appendQueryParameter(name, uri.getQueryParameter(name));
                }
            }
            return builder.build().toString();
        } catch (UnsupportedOperationException e) {
            return url;
        }
    }

    private String unwrapUrl(String url) {
        // The configured pattern must match the whole URL; then its url query parameter is used,
        // and a missing one keeps the URL as is.
        if (settings.isEnabled() && Pattern.compile(settings.getUrl()).matcher(url).matches()) {
            String urlArgument = Uri.parse(url).getQueryParameter("url");
            if (urlArgument == null) {
                return url;
            }
            if (TextUtils.isEmpty(Uri.parse(urlArgument).getScheme())) {
                return new Uri.Builder().scheme("http").authority(urlArgument).toString();
            }
            return urlArgument;
        }
        return url;
    }
    @Keep
    public Context getContext() {
        return context;
    }

    /**
     * Accepts only URLs containing the fees link plus both "sig=" and "id="; once a format call
     * rejects, isRejected stays true for this instance.
     */
    static class FeesLinkFilter implements Formatter<String> {

        private final String feesLink;

        private boolean rejected;

        FeesLinkFilter(String feesLink) {
            this.feesLink = feesLink;
        }

        @Override
        public String format(String value) {
            if(value.contains(feesLink) && value.contains("sig=") && value.contains("id=")) {
                return "click";
            } else {
                rejected = true;
                return null;
            }
        }

        public boolean isRejected() {
            return rejected;
        }
    }
}
