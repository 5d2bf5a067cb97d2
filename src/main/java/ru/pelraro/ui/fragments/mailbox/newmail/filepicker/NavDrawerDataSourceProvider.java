/*
 * Backs the mailbox navigation drawer by turning its actions into app navigation: it opens
 * settings, feedback, bonus, promo and logout screens, logs analytics events, forwards cross-promo
 * and cloud-info events to the fragment's accessor, converts mailbox folders to display folders,
 * and logs in or restarts the app. Context, activity and fragment manager are fetched from the
 * wrapped FoldersFragment when needed. Opening the mail cloud first asks SegueFinder to match a
 * deeplink, and DeeplinkCallback then performs the matched segue or falls back to the installed
 * cloud app or its web link.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.facebook.network.connectionclass.ConnectionQuality;
import com.my.mail.R;
import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import ru.pelraro.MailApplication;
import ru.pelraro.access.AccessorComponent;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.appwall.AppwallController;
import ru.pelraro.logic.appwall.AppwallManager;
import ru.pelraro.logic.bonus.BonusManager;
import ru.pelraro.logic.content.Folder;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.SimpleFolder;
import ru.pelraro.logic.content.UserMailCloudInfo;
import ru.pelraro.logic.content.impl.CloudInfoChecker;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.navigation.Segue;
import ru.pelraro.logic.navigation.SegueCallback;
import ru.pelraro.logic.navigation.SegueFinder;
import ru.pelraro.logic.navigation.matchers.MailCloudHomeMatcher;
import ru.pelraro.logic.navigation.matchers.MailCloudWebMatcher;
import ru.pelraro.logic.navigation.ActivityNavigation;
import ru.pelraro.logic.navigation.NavigationCallback;
import ru.pelraro.logic.promo.PromoFeatureRules;
import ru.pelraro.mailbox.cmd.Dispatchers;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.ui.AllAppsPromoActivity;
import ru.pelraro.ui.ClearTaskActivity;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.bonus.BonusActivity;
import ru.pelraro.ui.dialogs.LogoutConfirmationDialog;
import ru.pelraro.ui.fragments.adapter.AppwallBannerItem;
import ru.pelraro.ui.fragments.mailbox.CrossPromoPresenterEvent;
import ru.pelraro.ui.fragments.mailbox.FoldersFragment;
import ru.pelraro.ui.fragments.mailbox.MailboxComponent;
import ru.pelraro.ui.fragments.mailbox.RefreshMailCloudInfoEvent;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.settings.SettingsActivity;
import ru.pelraro.ui.writemail.WriteActivity;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.safeutils.PackageSafeUtils;
import ru.pelraro.util.signal_indicator.ConnectionQualityResolver;

public class NavDrawerDataSourceProvider implements MailboxComponent {

    /**
     * Source of context, activity, folder adapter, fragment manager and accessor for every action
     * here; restartApp is the only method that checks it for null or detachment.
     */
    private final FoldersFragment fragment;
    private final MailContentApi dataManager;
    private final PromoFeatureRules settingsManager;
    /**
     * Supplies the cloud status text and install check for openMailCloudHome, and is shared with
     * each DeeplinkCallback it creates.
     */
    private final CloudInfoChecker drawerDataSource;

    public NavDrawerDataSourceProvider(FoldersFragment fragment) {
        this.fragment = fragment;
        settingsManager = Locator.from(fragment.getContext()).locate(PromoFeatureRules.class);
        dataManager = CommonDataManager.getInstance(fragment.getContext());
        // getContext() reads the fragment field, so the fragment must be assigned before this
        // line.
        drawerDataSource = new CloudInfoChecker(getContext());
    }

    public Context getContext() {
        return fragment.getContext();
    }

    /**
     * Logging runs before promoteIfNew, so the highlighted flag records shouldShowPromo as it was
     * when the user tapped, before any change promoteIfNew may make.
     */
    public void openSidebarSettings() {
        trackOpenSettings();
        settingsManager.promoteIfNew();
        openSettings();
    }

    @Analytics
    private void trackOpenSettings() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("highlighted", String.valueOf(isSettingsHighlighted()));
        // The event is logged only when the context is not an AnalyticsContext; the other tracking
        // methods here follow the same rule.
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("OpenSettings_Action", params);
        }
    }

    /**
     * Returns the promo flag as the text "true" or "false", the form the analytics map stores.
     */
    @Keep
    private String isSettingsHighlighted() {
        return Boolean.toString(settingsManager.shouldShowPromo());
    }

    public void onCrossPromoEvent(final CrossPromoPresenterEvent event) {
        // Both the ads setting and the adman_enable resource must allow ads; otherwise the event
        // is dropped.
        if (isAdmanEnabled()) {
            // Only ConnectionQuality.GOOD gets a callable, so the event reaches the accessor just
            // when the resolver picks that quality.
            new ConnectionQualityResolver.ConnectionQualityResolverBuilder<Void>(getContext())
                    .putCallable(ConnectionQuality.GOOD, new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            return sendEvent();
                        }

                        public Void sendEvent() {
                            getAccessProvider().execute(event);
                            return null;
                        }
                    })
                    .build().resolve();
        }
    }

    public void onRefreshMailCloudInfo(RefreshMailCloudInfoEvent event) {
        getAccessProvider().execute(event);
    }

    public void openAllAppsPromo(int index, String title) {
        Intent intent = new Intent(getActivity(), AllAppsPromoActivity.class);
        intent.putExtra("extra_slot", index);
        intent.putExtra("extra_title", title);
        startActivity(intent);
    }

    /**
     * AppwallManager handles the click for the banner's slot first, then the click is logged; that
     * logging step also redraws the folder list.
     */
    public void onAppwallBannerClick(AppwallBannerItem banner, int position) {
        AppwallManager.getManager(getContext()).handleBannerClick(banner.getSlot(), banner.getBanner());
        trackAppClick(banner.getBanner(), position, banner.getSlot());
    }

    @Analytics
    private void trackAppClick(NativeAppwallBanner appwallBanner, int position, int slot) {
        // Redraws every row of the folder list after the banner click has been handled.
        fragment.getFolderAdapter().notifyDataSetChanged();
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("App_Click"));
        params.put("App_name", String.valueOf(appwallBanner.getTitle()));
        params.put("adPosition", String.valueOf(position));
        params.put("slot", String.valueOf(slot));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("FolderList_Action", params);
        }
    }

    private boolean isAdmanEnabled() {
        // The && skips reading the resource flag when ads are off in settings.
        return BaseSettingsActivity.isAdsEnabled(getActivity()) && getResources2().getBoolean(R.bool.adman_enable);
    }

    private Resources getResources2() {
        return getActivity().getResources();
    }

    public FragmentActivity getActivity() {
        return fragment.getActivity();
    }

    private void openSettings() {
        startActivity(new Intent(getActivity(), SettingsActivity.class));
    }

    private void startActivity(Intent intent) {
        getActivity().startActivity(intent);
    }

    public void openFeedback() {
        // Builds a compose intent for the feedback action string and adds CATEGORY_DEFAULT before
        // launching it.
        final Intent intent = WriteActivity.createIntentForAction(getString(R.string.action_feedback));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivity(intent);
    }

    private String getString(int stringId) {
        return getActivity().getString(stringId);
    }

    public void showExitDialog() {
        final LogoutConfirmationDialog dialogFragment = LogoutConfirmationDialog.newInstance();
        // Setting the fragment as target with RequestCode.LOGOUT routes the dialog's answer back
        // to that fragment.
        dialogFragment.setTarget(fragment, RequestCode.LOGOUT);
        dialogFragment.show(getFragmentManager(), "ExitDialog");
    }

    public void openBonus() {
        // The bonus screen is started first, then every bonus promo is cleared.
        startActivity(BonusActivity.createIntent(getContext(), BonusActivity.Source.SIDEBAR));
        BonusManager.LOCATOR.from(getContext()).clearAllPromos();
    }

    /**
     * Builds the cloud deeplink by appending the current login to the resource prefix, logs the
     * cloud status, and asks SegueFinder to match it with the home matcher; the answer arrives on
     * the main thread in DeeplinkCallback.
     */
    public void openMailCloudHome(@Nullable UserMailCloudInfo userMailCloudInfo) {
        final String currentLogin = getAccount().getCurrentLogin();
        final String mailCloudHome = getString(R.string.app_mail_cloud_home_deeplink) + currentLogin;
        final MailCloudHomeMatcher cloudDeeplink = new MailCloudHomeMatcher(getContext());

        // Status and install state are logged before the lookup starts, so the event is recorded
        // whatever the lookup returns.
        trackCloudFixButton(drawerDataSource.describeStatus(userMailCloudInfo), drawerDataSource.isCloudPackageInstalled());
        final ActivityNavigation navigation = new ActivityNavigation(getActivity());
        // The login travels as the account_login extra to whatever screen the segue opens.
        navigation.getExtras().putString("account_login", currentLogin);

        final DeeplinkCallback callback = new DeeplinkCallback(navigation, drawerDataSource, this);
        Locator.from(getContext()).locate(SegueFinder.class)
                .findSegue(mailCloudHome, Collections.singletonList(cloudDeeplink))
                .observe(Dispatchers.mainThread(), callback);
    }

    /**
     * Copies each MailBoxFolder into a new SimpleFolder in the same order; an empty list yields an
     * empty list, and a null list throws NullPointerException in the loop.
     */
    public List<Folder> convertFolders(List<MailBoxFolder> mailBoxFolders) {
        final List<Folder> folders = new ArrayList<>();
        for (MailBoxFolder folder : mailBoxFolders) {
            folders.add(new SimpleFolder(folder.getId(),
                    folder.getName(),
                    folder.isSubFolder(),
                    folder.getMessagesCount(),
                    folder.isAccessRestricted(),
                    folder.getUnreadMessagesCount()));
        }
        return folders;
    }

    public AppwallController getMailCounters() {
        return AppwallManager.getManager(getContext());
    }

    public MailContentApi getAccount() {
        return dataManager;
    }

    public void loginFromSidebar() {
        login();
    }

    private void login() {
        // The application context must be a MailApplication, which owns the account manager
        // wrapper; the extra marks the login as coming from the sidebar.
        AccountManagerWrapper accountWrapper = ((MailApplication) getActivity().getApplicationContext()).getAccountManagerWrapper();
        Bundle extra = new Bundle();
        extra.putString("extra_login_from", "Sidebar");
        accountWrapper.addAccount("com.my.mail", "ru.pelraro", null, extra, getActivity(), null, null);
    }

    public boolean restartApp() {
        // Returns false and does nothing when the fragment is missing or not attached, since its
        // activity is needed below.
        if (fragment == null || !fragment.isAdded()) {
            return false;
        }
        final Activity activity = fragment.getActivity();
        final Intent i = new Intent(activity, ClearTaskActivity.class);
        // CLEAR_TASK works only together with NEW_TASK; together they drop the current task's
        // activities and start ClearTaskActivity in a fresh task, and the current activity is also
        // finished.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
        activity.finish();
        return true;
    }

    private FragmentManager getFragmentManager() {
        return fragment.getFragmentManager();
    }

    @Analytics
    private void trackCloudFixButton(String status, boolean isInstalled) {
        final Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("viewCase", String.valueOf(status));
        params.put("installed", String.valueOf(isInstalled));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("CloudFixButton_Action", params);
        }
    }

    /**
     * Starts the cloud app's launch intent when Android resolves it to a component, and otherwise
     * falls back to openCloudWebLink.
     */
    private void openCloudApp() {
        final Intent intent = PackageSafeUtils.from(getContext())
                .getLaunchIntent(getString(R.string.cloud_package_name))
                .withDefault(null)
                .get()
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final ComponentName component = PackageSafeUtils.from(getContext())
                .resolveComponent(intent)
                .withDefault(null)
                .get();
        // A null component means nothing on the device handles the launch intent.
        if (component == null) {
            openCloudWebLink();
        } else {
            getContext().startActivity(intent);
        }
    }

    /**
     * Uses the same login-based deeplink as openMailCloudHome, but matches it with
     * MailCloudWebMatcher and hands the result to a plain SegueCallback instead of
     * DeeplinkCallback.
     */
    private void openCloudWebLink() {
        final String currentLogin = getAccount().getCurrentLogin();
        final String mailCloudHome = getString(R.string.app_mail_cloud_home_deeplink) + currentLogin;
        final MailCloudWebMatcher cloudDeeplink = new MailCloudWebMatcher(getContext());

        final ActivityNavigation navigation = new ActivityNavigation(getActivity());
        navigation.getExtras().putString("account_login", currentLogin);

        final SegueCallback callback = new SegueCallback(navigation);
        Locator.from(getContext()).locate(SegueFinder.class).findSegue(mailCloudHome, Collections.singletonList(cloudDeeplink)).observe(Dispatchers.mainThread(), callback);
    }

    @Override
    @NonNull
    public AccessorComponent getAccessProvider() {
        return fragment.getAccessProvider();
    }

    /**
     * Receives the SegueFinder result for the cloud home deeplink and holds the provider only
     * weakly, so a pending lookup does not keep the provider and its fragment reachable; once the
     * provider is collected, the fallback is skipped.
     */
    public static class DeeplinkCallback implements ObservableFuture.CommandCallback {

        @NonNull
        private final NavigationCallback router;
        private final CloudInfoChecker drawerDataSource;
        private final WeakReference<NavDrawerDataSourceProvider> providerRef;

        public DeeplinkCallback(@NonNull NavigationCallback router, CloudInfoChecker drawerDataSource, NavDrawerDataSourceProvider provider) {
            this.router = router;
            this.drawerDataSource = drawerDataSource;
            this.providerRef = new WeakReference<>(provider);
        }

        @Override
        public void onDone(@Nullable Object result) {
            // The result is cast to Segue, so any other non-null type throws ClassCastException.
            onNavigationResult((Segue) result);
        }

        /**
         * Cancellation and errors lead to no navigation at all.
         */
        @Override
        public void onCancelled() {
        }

        @Override
        public void onError(Exception e) {
        }

        public void onNavigationResult(@Nullable Segue segue) {
            if (segue != null) {
                segue.perform(router);
                return;
            }
            // no segue matched: open the cloud app if installed, otherwise the web link
            final NavDrawerDataSourceProvider provider = providerRef.get();
            if (provider != null) {
                if (drawerDataSource.isCloudPackageInstalled()) {
                    provider.openCloudApp();
                } else {
                    provider.openCloudWebLink();
                }
            }
        }
    }
}
