/*
 * Builds the show conditions for a plate. createRules returns three conditions: a
 * good-or-excellent connection check, a check that the value at the current-folder path equals
 * "0", and the rule each subclass supplies through createRule. Static helpers read device accounts
 * through AccountManager and keep the names that pass the email and account checks; the account
 * rules then ask whether any such name exists. Rules built from ConstantPlateCondition get a value
 * computed once, at creation, while the anonymous conditions evaluate again on each isSatisfied
 * call.
 */
package ru.pelraro.ui.fragments.adapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.facebook.network.connectionclass.ConnectionQuality;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.collections4.Transformer;

import ru.pelraro.auth.LoginScreenFragment;
import ru.pelraro.auth.util.AuthUtils;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.markdown.Condition;
import ru.pelraro.logic.markdown.providers.PermissionProvider;
import ru.pelraro.logic.plates.AndRule;
import ru.pelraro.logic.plates.AppNotInstalledRule;
import ru.pelraro.logic.plates.ConditionListRule;
import ru.pelraro.logic.plates.ConnectionQualityCondition;
import ru.pelraro.logic.plates.ConstantPlateCondition;
import ru.pelraro.logic.plates.MarkAllReadPlateCondition;
import ru.pelraro.logic.plates.MarkdownPlateCondition;
import ru.pelraro.logic.plates.OrRule;
import ru.pelraro.logic.plates.PlateCondition;
import ru.pelraro.logic.plates.SocialShareType;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.presentation.EventsAcceptor;
import ru.pelraro.ui.presentation.Plate;
import ru.pelraro.util.NetworkUtils;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.safeutils.PackageSafeUtils;

@LogConfig(logLevel = Level.D, logTag = "PlateShowRuleProvider")
public abstract class PlateShowRuleProvider {
    private static final Log log = Log.getLog(PlateShowRuleProvider.class);

    /**
     * Builds a new list and a new subclass rule on every call; Arrays.asList returns a fixed-size
     * list, so callers cannot add or remove conditions.
     */
    public final Collection<PlateCondition> createRules(Plate plate) {
        return Arrays.asList(new OrRule(new ConnectionQualityCondition(ConnectionQuality.GOOD),
                        new ConnectionQualityCondition(ConnectionQuality.EXCELLENT)),
                new ConditionListRule(Collections.singletonList(new Condition("/folders/current_folder",
                        Condition.Clause.EQUAL, "0"))), createRule(plate));
    }

    private static Account[] getGoogleAccounts(Context context) {
        AccountManager manager = AccountManager.get(context.getApplicationContext());
        // Returns only accounts of the Google account type, read through the application context.
        return manager.getAccountsByType("com.google");
    }

    /**
     * True when some activity in the given package resolves a plain-text ACTION_SEND; since the
     * default passed is null, any outcome that yields no resolved activity counts as false.
     */
    private static boolean canShareToPackage(Context context, String packageName) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.setPackage(packageName);
        return PackageSafeUtils.from(context).resolveActivity(sendIntent).withDefault(null).execute() != null;
    }

    public static Set<String> getFreeEmailAccounts(Context context) {
        Account[] accounts = AccountManager.get(context.getApplicationContext()).getAccounts();
        // Logs every device account before filtering, then logs the resulting names.
        log.d("unmodifiableAccounts = " + Arrays.toString(accounts));
        Set<String> freeAccounts = filterFreeAccounts(context, accounts);
        log.d("getFreeEmailAccounts = " + freeAccounts);
        return freeAccounts;
    }

    public static Set<String> getFreeGoogleAccounts(Context context) {
        final Account[] accounts = getGoogleAccounts(context);
        Set<String> freeAccounts = filterFreeAccounts(context, accounts);
        log.d("getFreeGoogleAccounts = " + freeAccounts);
        return freeAccounts;
    }

    @NonNull
    private static Set<String> filterFreeAccounts(Context context, Account[] accounts) {
        // Copied into an ArrayList because CollectionUtils.filter removes rejected items in place,
        // which the fixed-size Arrays.asList view does not allow. Names then go into a HashSet, so
        // duplicates collapse and order is lost; an empty array gives an empty set.
        List<Account> accountList = new ArrayList<>(Arrays.asList(accounts));
        CollectionUtils.filter(accountList, new FreeAccountPredicate(context));
        Collection<String> collect = CollectionUtils.collect(accountList, new AccountNameTransformer());
        return new HashSet<>(collect);
    }

    protected boolean isPhone() {
        // Any device that is not a tablet, a TV or a wearable counts as a phone here.
        return !NetworkUtils.isTablet() && !NetworkUtils.isTv() && !NetworkUtils.isWearable();
    }

    protected boolean isShareAvailable(){
        // True when shouldHandlePlateShare allows it, or when the app invite dialog can show on a
        // smartphone, handset or tablet.
        return NetworkUtils.shouldHandlePlateShare() || (com.facebook.share.widget.AppInviteDialog.canShow() &&
                (NetworkUtils.isSmartphone() || NetworkUtils.isHandset() || NetworkUtils.isTablet()));
    }

    /**
     * Supplies the plate-specific condition that createRules adds last.
     */
    protected abstract PlateCondition createRule(Plate plate);

    /**
     * Raw-typed, so every object passed in is cast to Account; the filtered list must hold only
     * accounts.
     */
    private static class FreeAccountPredicate implements Predicate {
        private final Context context;

        @Override
        public boolean evaluate(Object object) {
            return isFreeAccount((Account) object);
        }

        public FreeAccountPredicate(Context context) {
            this.context = context;
        }

        /**
         * An account counts only when its name passes the email check,
         * LoginScreenFragment.hasAccount finds no account with that name for the fixed account
         * type, and isNotMyComAccount agrees; each check result is logged.
         */
        public boolean isFreeAccount(Account acc) {
            String accName = acc.name;
            boolean validEmail = LoginScreenFragment.isValidEmail(accName);
            boolean hasAccount = hasMyMailAccount(context, accName);
            log.d("acc = " + acc + " accName = " + accName);
            log.d("acc = " + acc + " validEmail = " + validEmail);
            log.d("acc = " + acc + " hasAccount = " + hasAccount);
            return validEmail &&
                    !hasAccount &&
                    isNotMyComAccount(accName);
        }
    }

    /**
     * Maps each account to its name for the collected set.
     */
    private static class AccountNameTransformer implements Transformer {
        @Override
        public Object transform(Object object) {
            return getAccountName((Account) object);
        }

        public String getAccountName(Account account) {
            return account.name;
        }
    }

    private static boolean hasMyMailAccount(Context context, String email) {
        return LoginScreenFragment.hasAccount(context, email, "com.my.mail");
    }

    private static boolean isNotMyComAccount(String email) {
        if ("com.my.mail".contains("com.my.mail")) {
            return true;
        }
        return !AuthUtils.getDomain(email).equalsIgnoreCase("my.com");
    }

    public static class FreeEmailAccountRule extends PlateShowRuleProvider {
        @Override
        public PlateCondition createRule(final Plate plate) {
            return new PlateCondition() {
                @Override
                public boolean isSatisfied(Context context) {
                    // Reads device accounts again on every check, so adding or removing accounts
                    // changes the result without rebuilding the rule.
                    Set<String> freeEmailAccounts = getFreeEmailAccounts(context);
                    return !freeEmailAccounts.isEmpty();
                }

                @Override
                public void onEvent(EventsAcceptor.Event event) {
                    // do nothing
                }

            };
        }
    }

    public static class FreeGoogleAccountRule extends PlateShowRuleProvider {
        @Override
        public PlateCondition createRule(final Plate plate) {
            return new PlateCondition() {
                @Override
                public boolean isSatisfied(Context context) {
                    // Satisfied while at least one Google account passes the free-account filter.
                    Set<String> freeAccounts = getFreeGoogleAccounts(context.getApplicationContext());
                    return !freeAccounts.isEmpty();
                }

                @Override
                public void onEvent(EventsAcceptor.Event event) {
                    // do nothing
                }

            };
        }
    }

    public static class SettingsPrivacyRule extends PlateShowRuleProvider {
        @Override
        public PlateCondition createRule(Plate plate) {
            return new PlateCondition() {
                @Override
                public boolean isSatisfied(Context context) {
                    // Satisfied until privacy has been accepted.
                    return !BaseSettingsActivity.isPrivacyAccepted(context);
                }

                @Override
                public void onEvent(EventsAcceptor.Event event) {
                    // do nothing
                }
            };
        }
    }

    public static class SettingsDisabledRule extends PlateShowRuleProvider {
        @Override
        public PlateCondition createRule(Plate plate) {
            return new PlateCondition() {
                @Override
                public boolean isSatisfied(Context context) {
                    // Satisfied while isSettingDisabled returns false.
                    return !BaseSettingsActivity.isSettingDisabled(context);
                }

                @Override
                public void onEvent(EventsAcceptor.Event event) {
                    // do nothing
                }
            };
        }
    }

    public static class FeatureFlagRule extends PlateShowRuleProvider {
        @Override
        public PlateCondition createRule(Plate plate) {
            // isShareAvailable is evaluated once, here, and the condition receives that value.
            return new ConstantPlateCondition(isShareAvailable());
        }
    }

    public static class SocialShareRule extends PlateShowRuleProvider {

        @Override
        public PlateCondition createRule(final Plate plate) {
            return  new PlateCondition() {
                @Override
                public boolean isSatisfied(Context context) {
                    // Needs a smartphone or handset, and a plain-text share target in the package
                    // that SocialShareType derives from the plate's icon URL; the package lookup
                    // runs only when the device check passes.
                    return (NetworkUtils.isSmartphone() || NetworkUtils.isHandset()) &&
                            canShareToPackage(context, SocialShareType.create(plate.getIconUrl()).getPkg());
                }

                @Override
                public void onEvent(EventsAcceptor.Event event) {
                    // do nothing
                }
            };
        }
    }

    public static class PhoneDeviceRule extends PlateShowRuleProvider {
        @Override
        protected PlateCondition createRule(Plate plate) {
            // isPhone is evaluated once, when the rule is built.
            return new ConstantPlateCondition(isPhone());
        }
    }

    public static class ConnectionQualityRule extends PlateShowRuleProvider {
        @Override
        public PlateCondition createRule(Plate plate) {
            // Checks device type only: true for a smartphone, handset or tablet, fixed at
            // creation.
            return new ConstantPlateCondition(NetworkUtils.isSmartphone() || NetworkUtils.isHandset()
                    || NetworkUtils.isTablet());
        }
    }

    public static class AlwaysShowRule extends PlateShowRuleProvider {
        @Override
        protected PlateCondition createRule(Plate plate) {
            return new PlateCondition() {
                @Override
                public void onEvent(EventsAcceptor.Event event) {
                    // do nothing;
                }

                @Override
                public boolean isSatisfied(Context context) {
                    return true;
                }
            };
        }
    }

    public static class CompositePlateRule extends PlateShowRuleProvider {
        @Override
        protected PlateCondition createRule(Plate plate) {
            // Combines in an AndRule the markdown and mark-all-read conditions built from the
            // plate's custom info with the app-not-installed rule keyed by the plate's preference
            // key.
            return new AndRule(
                    new MarkdownPlateCondition(plate.getCustomInfo()),
                    new MarkAllReadPlateCondition(plate.getCustomInfo()),
                    new AppNotInstalledRule(plate.getPrefKey()));
        }
    }

    public static class PermissionRule extends PlateShowRuleProvider {

        private Permission permission;

        public PermissionRule(Permission permission) {
            this.permission = permission;
        }

        @Override
        public PlateCondition createRule(Plate plate) {
            // Matches when the value at the permission's path equals the string "false".
            return new ConditionListRule(Collections.singletonList(new Condition(
                    PermissionProvider.permissionPath(permission), Condition.Clause.EQUAL, "false")));
        }
    }
}
