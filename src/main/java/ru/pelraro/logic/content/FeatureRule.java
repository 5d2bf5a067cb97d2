/*
 * Declares a fixed catalogue of feature gates. Each constant is a FeatureRule holding an ordered
 * array of Checker objects for one parameter type; a caller fetches that array with getCheckers
 * and runs each check with a MailboxContext and the rule's parameter, and this class does not
 * combine the results itself. Most checkers either compare the profile's transport type with HTTP
 * or IMAP, ignoring the parameters, or extend ConfigRule, which takes the single Context
 * parameter, locates the ConfigurationProvider through it and tests one Configuration flag. All
 * constants are built during class initialization, and the private constructor means no other
 * rules can be created.
 */
package ru.pelraro.logic.content;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.util.AuthUtils;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.transport.HttpTransportComposite;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.NetworkUtils;

/**
 * A named access rule is a fixed, non-empty set of checkers for one parameter type P. Each rule's
 * checkers are always built once, in the static fields below.
 */
public class FeatureRule<P> {

    //region HTTP
    public static final FeatureRule<Void> HTTP_DEFAULT = new FeatureRule<>(new HttpRule<>());
    /**
     * Each HTTP_ constant holds its own HttpRule instance, yet all behave the same: they pass
     * exactly when the profile's transport type is HTTP. With Void as the parameter type callers
     * pass no parameters, which works because TransportTypeRule never reads them.
     */
    public static final FeatureRule<Void> HTTP_BASIC = new FeatureRule<>(new HttpRule<>());
    public static final FeatureRule<Void> HTTP_PLAIN = new FeatureRule<>(new HttpRule<>());
    public static final FeatureRule<Void> HTTP_STANDARD = new FeatureRule<>(new HttpRule<>());
    public static final FeatureRule<Void> HTTP_EXTENDED = new FeatureRule<>(new HttpRule<>());
    public static final FeatureRule<Void> HTTP_LIMITED = new FeatureRule<>(new HttpRule<>());
    public static final FeatureRule<Void> HTTP_SECURE = new FeatureRule<>(new HttpRule<>());
    public static final FeatureRule<Void> HTTP_PROTECTED = new FeatureRule<>(new HttpRule<>());
    public static final FeatureRule<Void> HTTP_MAILBOX = new FeatureRule<>(new HttpRule<>());
    public static final FeatureRule<Void> HTTP_ACCOUNT = new FeatureRule<>(new HttpRule<>());
    public static final FeatureRule<Void> HTTP_SYNC = new FeatureRule<>(new HttpRule<>());
    public static final FeatureRule<Void> HTTP_CONTENT = new FeatureRule<>(new HttpRule<>());
    //endregion

    //region IMAP
    public static final FeatureRule<Void> IMAP_DEFAULT = new FeatureRule<>(new ImapRule<>());
    /**
     * Like the HTTP group, but the single checker passes only when the profile's transport type is
     * IMAP.
     */
    public static final FeatureRule<Void> IMAP_BASIC = new FeatureRule<>(new ImapRule<>());
    //endregion

    public static final FeatureRule<Void> HTTP_SETTINGS = new FeatureRule<>(new HttpRule<>());
    /**
     * These further HTTP-only rules carry the same single checker as the group above and differ
     * only by name.
     */
    public static final FeatureRule<Void> HTTP_FOLDER = new FeatureRule<>(new HttpRule<>());
    public static final FeatureRule<Void> HTTP_SEARCH = new FeatureRule<>(new HttpRule<>());
    public static final FeatureRule<Void> HTTP_THREAD = new FeatureRule<>(new HttpRule<>());
    public static final FeatureRule<Void> HTTP_MESSAGE = new FeatureRule<>(new HttpRule<>());

    /**
     * Rules with a Context parameter expect exactly one Context, which ConfigRule uses to find the
     * current Configuration.
     */
    public static final FeatureRule<Context> CONTEXT_BY_SERVICE = new FeatureRule<>(new HttpRule<>(), new ServiceEnabledRule());
    public static final FeatureRule<Context> CONTEXT_ADDRESS_BOOK = new FeatureRule<>(new HttpRule<>(), new AddressBookRule());

    /**
     * Passes only for an HTTP profile whose holder names the OAUTH type and is marked enabled.
     */
    public static final FeatureRule<AuthTypeHolder> AUTH_OAUTH = new FeatureRule<>(new HttpRule<>(), new OauthRule());
    /**
     * The sending rules also require the MESSAGES_SEND transport strategy to be listed in the
     * configuration.
     */
    public static final FeatureRule<Context> CONTEXT_SEND_CONFIG = new FeatureRule<>(new HttpRule<>(), new SendMessagesStrategyRule(), new SendConfigRule());
    /**
     * Requires HTTP, the MESSAGES_SEND strategy and the smart reply configuration flag read by
     * SendingRule.
     */
    public static final FeatureRule<Context> CONTEXT_SENDING = new FeatureRule<>(new HttpRule<>(), new SendMessagesStrategyRule(), new SendingRule());
    /**
     * Requires HTTP, the MESSAGES_SEND strategy and the backend quote configuration flag read by
     * SendingReportRule.
     */
    public static final FeatureRule<Context> BLOCK_QUOTE = new FeatureRule<>(new HttpRule<>(), new SendMessagesStrategyRule(), new SendingReportRule());

    /**
     * Unlike CONTEXT_SENDING, this rule has no HTTP check, so it does not depend on the transport
     * type.
     */
    public static final FeatureRule<Context> CONTEXT_SENDING_ANY_TRANSPORT = new FeatureRule<>(new SendingRule());
    /**
     * This rule also has no HTTP check. It needs both the MESSAGES_SEND strategy and the retry
     * flag.
     */
    public static final FeatureRule<Context> CONTEXT_SENDING_RETRY = new FeatureRule<>(new SendMessagesStrategyRule(), new SendingRetryRule());

    public static final FeatureRule<Context> CONTEXT_AUTH_TYPE_CHANGE = new FeatureRule<>(new HttpRule<>(), new ExtendedModeRule());
    /**
     * Takes a ContextAndFlag instead of a plain Context, so ContextFlagRule can combine a
     * configuration flag, network state and a caller-supplied boolean.
     */
    public static final FeatureRule<ContextAndFlag> CONTEXT_AND_FLAG = new FeatureRule<>(new HttpRule<>(), new ContextFlagRule());

    /**
     * These two rules list the URL check before the HTTP check, unlike the rest. The order of
     * getCheckers follows this list.
     */
    public static final FeatureRule<Context> RESTORE_BY_CODE = new FeatureRule<>(new LandingUrlRule(), new HttpRule<>());
    /**
     * Passes only when the configured clean master URL is non-empty and the profile uses HTTP.
     */
    public static final FeatureRule<Context> CONTEXT_MARKET_URL = new FeatureRule<>(new MarketUrlRule(), new HttpRule<>());
    /**
     * CONTEXT_PLAIN and CONTEXT_SUBSCRIPTIONS hold only an HttpRule, so they ignore the Context
     * and test the transport type alone; any number of parameters is accepted.
     */
    public static final FeatureRule<Context> CONTEXT_PLAIN = new FeatureRule<>(new HttpRule<>());
    public static final FeatureRule<Context> CONTEXT_SUBSCRIPTIONS = new FeatureRule<>(new HttpRule<>());

    /**
     * The parameter must be a single AccountContext; ids in FolderCodeRule's list fail this rule.
     */
    public static final FeatureRule<AccountContext> ACCOUNT_FOLDER = new FeatureRule<>(new HttpRule<>(), new FolderCodeRule());

    public static final FeatureRule<Context> CONTEXT_S_P = new FeatureRule<>(new HttpRule<>(), new ServiceConfigRule());
    /**
     * Web login needs the configuration flag and also a login that AuthUtils accepts for the
     * current profile.
     */
    public static final FeatureRule<Context> CODE_AUTH = new FeatureRule<>(new HttpRule<>(), new WebLoginRule(), new LoginRule());
    /**
     * Requires HTTP, a login accepted by AuthUtils.isValidLogin and an enabled link configuration.
     */
    public static final FeatureRule<Context> CONTEXT_G = new FeatureRule<>(new HttpRule<>(), new LoginRule(), new DomainConfigRule());

    /**
     * Each rule from here on pairs the HTTP check with one ConfigRule; the flag each one reads is
     * named on its checker class below.
     */
    public static final FeatureRule<Context> CONTEXT_BANNER = new FeatureRule<>(new HttpRule<>(), new BannerConfigRule());
    public static final FeatureRule<Context> CONTEXT_T = new FeatureRule<>(new HttpRule<>(), new SearchRule());
    public static final FeatureRule<Context> CONTEXT_ARCHIVE = new FeatureRule<>(new HttpRule<>(), new ArchiveRule());
    public static final FeatureRule<Context> CONTEXT_CLOUD_ATTACH = new FeatureRule<>(new HttpRule<>(), new CloudUploadRule());
    public static final FeatureRule<Context> SEND_MONEY_FEATURE = new FeatureRule<>(new HttpRule<>(), new MoneyTransferRule());
    public static final FeatureRule<Context> CONTEXT_BONUS_OFFLINE = new FeatureRule<>(new HttpRule<>(), new BonusOfflineRule());

    /**
     * Holds the array passed to the constructor as is; only getCheckers copies it.
     */
    private final Checker<P>[] checkers;

    /**
     * A rule with no checkers is rejected at construction, so getCheckers never returns an empty
     * array.
     */
    @SafeVarargs
    private FeatureRule(Checker<P>... checkers) {
        // The null test catches an explicit null array argument; the length test rejects a call
        // with no checkers.
        if (checkers == null || checkers.length <= 0) {
            throw new IllegalArgumentException("please put checkers into params");
        }

        this.checkers = checkers;
    }

    /**
     * Returns a copy, so callers cannot replace the checkers of a shared constant.
     */
    public Checker<P>[] getCheckers() {
        // Arrays.copyOf keeps the array's runtime component type, so the copy has the same element
        // type as the stored array.
        return Arrays.copyOf(checkers, checkers.length);
    }

    /**
     * Checks the account id from the single AccountContext parameter against a fixed list of ids.
     */
    private static class FolderCodeRule extends Checker<AccountContext> {

        // Rejects the listed reserved ids
        @Override
        public boolean check(MailboxContext mailboxContext, AccountContext... p) {
            // For example, an id of 950 gives false and an id of 1 gives true; single throws
            // IllegalArgumentException unless exactly one AccountContext is given, and a single
            // null one throws NullPointerException here.
            long id = single(p).getAccountId();
            return id != 500002L && id != 950L && id != 500000L && id != 500014L;
        }

    }

    /**
     * Ignores its parameters and looks only at the login of the profile in the mailbox context.
     */
    private static class LoginRule extends Checker<Context> {

        @Override
        public boolean check(MailboxContext mailboxContext, Context... p) {
            // The profile is read without a null check, so the mailbox context must carry one.
            return AuthUtils.isValidLogin(mailboxContext.getProfile().getLogin());
        }
    }

    /**
     * All three conditions must hold: online mode in the configuration, a network connection, and
     * the caller's flag.
     */
    private static class ContextFlagRule extends Checker<ContextAndFlag> {

        @Override
        public boolean check(MailboxContext mailboxContext, ContextAndFlag... p) {
            ContextAndFlag holder = single(p);
            // The configuration flag read is isRemoveAfterSpamEnabled. The && operators
            // short-circuit, so the network is queried only when that flag is on, and the caller's
            // flag is read last.
            return Locator.from(holder.getContext()).locate(ConfigurationProvider.class).getConfiguration().isRemoveAfterSpamEnabled()
                    && NetworkUtils.isNetworkAvailable(holder.getContext())
                    && holder.isFlagSet();
        }
    }

    /**
     * Tests the auth type preference flag for CONTEXT_AUTH_TYPE_CHANGE.
     */
    private static class ExtendedModeRule extends ConfigRule {

        @Override
        public boolean check(MailboxContext mailboxContext, Configuration configuration) {
            return configuration.isAuthTypePreferenceEnabled();
        }
    }

    /**
     * Tests isServiceEnabled for CONTEXT_BY_SERVICE.
     */
    private static class ServiceEnabledRule extends ConfigRule {

        @Override
        public boolean check(MailboxContext mailboxContext, Configuration configuration) {
            return configuration.isServiceEnabled();
        }
    }

    /**
     * Tests the add-contact-footer flag for CONTEXT_ADDRESS_BOOK.
     */
    private static class AddressBookRule extends ConfigRule {

        @Override
        public boolean check(MailboxContext mailboxContext, Configuration configuration) {
            return configuration.isAddContactFooterEnabled();
        }
    }

    /**
     * Tests whether the schedule settings are enabled; isEnabled is called on getScheduleSettings
     * directly, so a null settings object throws NullPointerException.
     */
    private static class SendConfigRule extends ConfigRule {

        @Override
        public boolean check(MailboxContext mailboxContext, Configuration configuration) {
            return configuration.getScheduleSettings().isEnabled();
        }
    }

    /**
     * Tests the link configuration's enabled flag, calling getLinkConfig without a null check.
     */
    private static class DomainConfigRule extends ConfigRule {

        @Override
        public boolean check(MailboxContext mailboxContext, Configuration configuration) {
            return configuration.getLinkConfig().isEnabled();
        }
    }

    /**
     * Tests the backend quote flag; BLOCK_QUOTE is the rule that uses it.
     */
    private static class SendingReportRule extends ConfigRule {

        @Override
        public boolean check(MailboxContext mailboxContext, Configuration configuration) {
            return configuration.isBackendQuoteEnabled();
        }
    }

    /**
     * Tests the smart reply flag, shared by CONTEXT_SENDING and CONTEXT_SENDING_ANY_TRANSPORT.
     */
    private static class SendingRule extends ConfigRule {

        @Override
        public boolean check(MailboxContext mailboxContext, Configuration configuration) {
            return configuration.isSmartReplyEnabled();
        }
    }

    /**
     * Tests the sending retry flag for CONTEXT_SENDING_RETRY.
     */
    private static class SendingRetryRule extends ConfigRule {

        @Override
        public boolean check(MailboxContext mailboxContext, Configuration configuration) {
            return configuration.isSendingRetryEnabled();
        }
    }

    /**
     * Tests the code auth flag; CODE_AUTH combines it with LoginRule.
     */
    private static class WebLoginRule extends ConfigRule {

        @Override
        public boolean check(MailboxContext mailboxContext, Configuration configuration) {
            return configuration.isCodeAuthEnabled();
        }
    }

    private static class ArchiveRule extends ConfigRule {

        @Override
        public boolean check(MailboxContext mailboxContext, Configuration configuration) {
            return configuration.isArchiveEnabled();
        }
    }

    /**
     * Tests whether the reminder configuration is enabled, for CONTEXT_T.
     */
    private static class SearchRule extends ConfigRule {

        @Override
        public boolean check(MailboxContext mailboxContext, Configuration configuration) {
            return configuration.getReminderConfig().isEnabled();
        }
    }

    /**
     * Tests the mail cloud section flag for CONTEXT_S_P.
     */
    private static class ServiceConfigRule extends ConfigRule {

        @Override
        public boolean check(MailboxContext mailboxContext, Configuration configuration) {
            return configuration.isMailCloudSectionEnabled();
        }
    }

    private static class CloudUploadRule extends ConfigRule {

        @Override
        public boolean check(MailboxContext mailboxContext, Configuration configuration) {
            return configuration.isCloudUploadEnabled();
        }
    }

    private static class MoneyTransferRule extends ConfigRule {

        @Override
        public boolean check(MailboxContext mailboxContext, Configuration configuration) {
            return configuration.isMoneyTransferEnabled();
        }
    }

    private static class BonusOfflineRule extends ConfigRule {

        @Override
        public boolean check(MailboxContext mailboxContext, Configuration configuration) {
            // A null bonus offline settings object gives false instead of throwing; the getter is
            // called twice, so the settings are fetched again for isEnabled.
            return configuration.getBonusOfflineSettings() != null && configuration.getBonusOfflineSettings().isEnabled();
        }
    }

    private static class BannerConfigRule extends ConfigRule {

        @Override
        public boolean check(MailboxContext mailboxContext, Configuration configuration) {
            return configuration.isBannerEnabled();
        }
    }

    /**
     * TextUtils.isEmpty treats null and a zero-length string alike, so either one makes
     * RESTORE_BY_CODE fail.
     */
    private static class LandingUrlRule extends ConfigRule {

        @Override
        public boolean check(MailboxContext mailboxContext, Configuration configuration) {
            return !TextUtils.isEmpty(configuration.getRestoreAccessUrl());
        }
    }

    /**
     * Same emptiness test as LandingUrlRule, applied to the clean master URL.
     */
    private static class MarketUrlRule extends ConfigRule {

        @Override
        public boolean check(MailboxContext mailboxContext, Configuration configuration) {
            return !TextUtils.isEmpty(configuration.getCleanMasterUrl());
        }
    }

    /**
     * The type is compared with equals on the OAUTH name, so a null type simply fails.
     */
    private static class OauthRule extends Checker<AuthTypeHolder> {

        @Override
        public boolean check(MailboxContext mailboxContext, AuthTypeHolder... p) {
            AuthTypeHolder holder = single(p);
            String oauth = Authenticator.Type.OAUTH.toString();
            // Both fields must pass: a holder with enabled set to false fails even when its type
            // equals the OAUTH name. The private fields are readable here because both classes are
            // nested in FeatureRule.
            return oauth.equals(holder.type) && holder.enabled;
        }
    }

    /**
     * A value pair read only by OauthRule; it has no getters.
     */
    public static final class AuthTypeHolder {
        private final boolean enabled;
        private final String type;

        public AuthTypeHolder(boolean enabled, String type) {
            this.enabled = enabled;
            this.type = type;
        }
    }

    /**
     * Looks for the strategy by its enum name in the configured list of strategy strings.
     */
    private static class SendMessagesStrategyRule extends ConfigRule {

        @Override
        public boolean check(MailboxContext mailboxContext, Configuration configuration) {
            // The lookup uses name(), the constant's declared identifier, rather than any other
            // text of the enum.
            return configuration.getNewApiConfig().contains(HttpTransportComposite.ResolveTransportStrategy.MESSAGES_SEND.name());
        }
    }

    /**
     * Gives a rule both a Context and a caller-supplied boolean through the single parameter
     * allowed.
     */
    public static final class ContextAndFlag {
        private final Context context;
        private final boolean flagSet;

        public ContextAndFlag(Context context, boolean flagSet) {
            this.context = context;
            this.flagSet = flagSet;
        }

        public Context getContext() {
            return context;
        }

        public boolean isFlagSet() {
            return flagSet;
        }
    }

    /**
     * Base class for rules that depend only on the Configuration. The single Context parameter is
     * used just to locate the ConfigurationProvider.
     */
    private abstract static class ConfigRule extends Checker<Context> {

        @Override
        public boolean check(MailboxContext mailboxContext, Context... p) {
            // single enforces the one-Context rule here, before any configuration lookup, so every
            // ConfigRule subclass throws IllegalArgumentException on zero or several Contexts.
            Context context = single(p);
            // The provider is located on every call, so each check sees whatever configuration it
            // returns at that moment.
            Configuration configuration = Locator.from(context)
                    .locate(ConfigurationProvider.class)
                    .getConfiguration();
            // Java picks non-varargs overloads in its first resolution phase, so this calls the
            // abstract two-argument check that subclasses implement, not itself.
            return check(mailboxContext, configuration);
        }

        public abstract boolean check(MailboxContext mailboxContext, Configuration configuration);
    }

    /**
     * Generic in P so one class serves Void, Context and the other parameter types; the private
     * constructor is still reachable from the enclosing FeatureRule constants.
     */
    private static class HttpRule<P> extends TransportTypeRule<P> {

        private HttpRule() {
            super(MailboxProfile.TransportType.HTTP);
        }
    }

    private static class ImapRule<P> extends TransportTypeRule<P> {

        private ImapRule() {
            super(MailboxProfile.TransportType.IMAP);
        }
    }

    /**
     * Ignores the parameters. It passes when the profile's transport type is exactly the one given
     * here.
     */
    private static class TransportTypeRule<P> extends Checker<P> {
        private final MailboxProfile.TransportType transportType;

        private TransportTypeRule(MailboxProfile.TransportType transportType) {
            this.transportType = transportType;
        }

        @Override
        public boolean check(MailboxContext mailboxContext, P... p) {
            // Compares enum identity, so a profile with a null transport type fails every
            // transport rule instead of throwing, while a null profile throws
            // NullPointerException.
            return transportType == mailboxContext.getProfile().getTransportType();
        }
    }

    /**
     * A single predicate within a rule. check receives the mailbox context and the parameters the
     * caller passed to the rule.
     */
    public static abstract class Checker<T> {

        /**
         * Throws unless exactly one element is given. Passing none, two or a null array all fail,
         * while a single null element is allowed.
         */
        protected T single(T... element) throws IllegalArgumentException {
            if (element == null || element.length != 1) {
                throw new IllegalArgumentException("put one param");
            }

            return element[0];
        }

        /**
         * The varargs form lets transport rules take no parameters while other rules demand one
         * through single.
         */
        public abstract boolean check(MailboxContext mailboxContext, T... p);
    }

    /**
     * Carries the account id read by FolderCodeRule, together with a Context.
     */
    public static class AccountContext {

        private final Context context;
        private final long accountId;

        public AccountContext(Context context, long accountId) {
            this.context = context;
            this.accountId = accountId;
        }

        public long getAccountId() {
            return accountId;
        }
    }
}
