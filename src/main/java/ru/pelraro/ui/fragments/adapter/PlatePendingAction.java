/*
 * Actions a plate runs when the user acts on it. Each subclass implements execute(activity, plate)
 * and uses the plate's data, such as its custom buttons, tag names, ads statistics or icon URL, to
 * open screens, start account creation, share, invite or send statistics. PlateButtonAction is the
 * most involved: it picks a configured button and turns its payload into an intent, a payload
 * action or a URL resolved through SegueFinder. When the plate carries ads statistics, it sends
 * them and reloads user data before launching. Most actions extend BaseAction and call its empty
 * execute first; NoOpAction and IdleAction do nothing.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.facebook.share.model.AppInviteContent;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.my.mail.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

import ru.pelraro.MailApplication;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.EmailServiceResources;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.data.cmd.server.RbRequestCommand;
import ru.pelraro.logic.chrometabs.ChromeTabsLauncher;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.ValueHandler;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.PlayMarketLinkBuilder;
import ru.pelraro.logic.navigation.SegueCallback;
import ru.pelraro.logic.navigation.SegueFinder;
import ru.pelraro.logic.navigation.ActivityNavigation;
import ru.pelraro.logic.navigation.ContextNavigation;
import ru.pelraro.logic.navigation.NavigationCallback;
import ru.pelraro.logic.plates.CustomPlateButtonAction;
import ru.pelraro.logic.plates.CustomPlateInfo;
import ru.pelraro.logic.plates.SocialShareType;
import ru.pelraro.mailbox.cmd.Dispatchers;
import ru.pelraro.network.DefaultRequestOptions;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.fragments.mailbox.MailsFragment;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.ui.presentation.Plate;
import ru.pelraro.util.assertion.AsserterFactory;
import ru.pelraro.util.assertion.Messages;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.UriMerger;
import ru.pelraro.utils.safeutils.PackageSafeUtils;

@LogConfig(logLevel = Level.D, logTag = "PlatePendingAction")
public abstract class PlatePendingAction {
    /**
     * Shared by all actions; here it prints the debug steps of account bundle building.
     */
    public static final Log log = Log.getLog(PlatePendingAction.class);

    /**
     * Called with the activity that hosts the plates, as PendingActionRunner does, and the plate
     * the action belongs to.
     */
    public abstract void execute(FragmentActivity activity, Plate plate);

    public static class NoOpAction extends PlatePendingAction {

        @Override
        public void execute(final FragmentActivity activity, final Plate plate) {
        }
    }

    public static class IdleAction extends PlatePendingAction {

        @Override
        public void execute(final FragmentActivity activity, final Plate plate) {
        }
    }

    /**
     * Runs the custom button at buttonIndex in the plate's custom info.
     */
    public static class PlateButtonAction extends PlatePendingAction {

        /**
         * Position in the plate's custom button list; an index at or past the list size leads to
         * no action.
         */
        private int buttonIndex;

        public PlateButtonAction(int buttonIndex) {
            this.buttonIndex = buttonIndex;
        }

        @Override
        public void execute(final FragmentActivity activity, final Plate plate) {
            // Missing custom info or an out-of-range index gives null, and then nothing happens.
            final CustomPlateInfo.Button button = findButton(plate);
            if (button != null) {
                // plate.isAvailable() decides whether tracking parameters are added to the
                // button's URIs.
                final ButtonLauncher launcher = new ButtonLauncher(activity, plate, button, plate.isAvailable());
                // With no ads statistics, the button launches at once through the activity.
                // Otherwise launching waits until the statistics are sent and user data is
                // reloaded, and navigation goes through the application context.
                if (plate.getAdsStatistics().isEmpty()) {
                    launcher.setNavigationHandler(new ActivityNavigation(activity));
                    launcher.launch();
                } else {
                    launcher.setNavigationHandler(new ContextNavigation(activity.getApplicationContext()));
                    // ButtonCompletionTask calls launcher.launch() once sending completes and the
                    // reload that follows it finishes.
                    CommonDataManager.getInstance(activity).getAdsManager()
                            .sendStatistics(plate.getAdsStatistics())
                            .withHandler(
                                    new ButtonCompletionTask(activity.getApplicationContext(), launcher))
                            // withDefaultProfile sends the click statistics of the request.
                            .withDefaultProfile();
                }
            }
        }

        private CustomPlateInfo.Button findButton(final Plate plate) {
            final CustomPlateInfo plateInfo = plate.getCustomInfo();
            if (plateInfo != null && plateInfo.getButtons().size() > buttonIndex) {
                return plateInfo.getButtons()
                        .get(buttonIndex);
            }
            return null;
        }

        /**
         * Turns one button's payload into navigation. launch() tries an explicit intent first,
         * then the payload's own action, then a URL resolved through SegueFinder. Nothing happens
         * until a navigation handler is set, and the same launcher may run later from the
         * statistics callback.
         */
        private static class ButtonLauncher {
            @NonNull
            private final FragmentActivity activity;
            @NonNull
            private final Plate plate;
            @NonNull
            private final CustomPlateInfo.Button button;
            /**
             * When true, buildUrl and buildIntent merge tracking parameters into the payload's
             * URIs.
             */
            private final boolean trackingEnabled;
            /**
             * Used for the locator, the package query, the tracking parameters and the error
             * report.
             */
            @NonNull
            private final Context appContext;

            /**
             * Must be set before launch(); while it is null, launch() does nothing at all.
             */
            @Nullable
            private NavigationCallback navigationHandler;

            ButtonLauncher(@NonNull final FragmentActivity activity, @NonNull final Plate plate, @NonNull final CustomPlateInfo.Button button, boolean trackingEnabled) {
                this.activity = activity;
                this.plate = plate;
                this.button = button;
                this.trackingEnabled = trackingEnabled;
                this.appContext = activity.getApplicationContext();
            }

            void setNavigationHandler(@Nullable final NavigationCallback navigationHandler) {
                this.navigationHandler = navigationHandler;
            }

            /**
             * Order of precedence: an intent built from the payload's intent info wins. Without
             * one, a payload action runs with plate and activity. Otherwise the URL is looked up,
             * and the segue found is delivered on the main thread to a SegueCallback that wraps
             * the handler.
             */
            void launch() {
                final Intent intent = buildIntent();
                if (navigationHandler != null) {
                    if (intent != null) {
                        dispatchIntent(intent);
                    } else {
                        if (hasPayloadAction()) {
                            getPayloadAction().execute(plate, activity);
                        } else {
                            final SegueFinder segueFinder = Locator.from(appContext)
                                    .locate(SegueFinder.class);
                            segueFinder.findSegue(buildUrl())
                                    .observe(Dispatchers.mainThreadExecutor(), new SegueCallback(navigationHandler));
                        }
                    }
                }
            }

            private void dispatchIntent(final Intent intent) {
                // An intent that no installed activity can handle is reported under the tag
                // plate_intent instead of being passed to the handler.
                if (navigationHandler != null && canHandleIntent(intent)) {
                    navigationHandler.launch(intent);
                } else {
                    AsserterFactory.create(appContext, "plate_intent")
                            .report("Wrong plate intent", Messages.of(intent.toString()));
                }
            }

            private boolean canHandleIntent(Intent intent) {
                // The empty-list default counts as not handled, so it also leads to the report in
                // dispatchIntent.
                return !((List) PackageSafeUtils.from(appContext)
                        .queryActivities(intent, 0)
                        .withDefault(Collections.emptyList())
                        .get())
                        .isEmpty();
            }

            private boolean hasPayloadAction() {
                return getPayloadAction() != null;
            }

            /**
             * A payload without an action gives null, which hasPayloadAction reports as false.
             */
            private CustomPlateButtonAction getPayloadAction() {
                return button.getPayload()
                        .getAction();
            }

            private String buildUrl() {
                final Uri uri = Uri.parse(button.getPayload()
                        .getUrl());
                final Uri result;
                // With tracking on, the payload URL is merged with platform parameters; with
                // tracking off, it is used as parsed.
                if (trackingEnabled) {
                    final Uri trackingParamsUri = addTrackingParams(uri, appContext);
                    result = trackingParamsUri;
                } else {
                    result = uri;
                }
                return result.toString();
            }

            /**
             * Returns null when the payload has no intent info, which sends launch() on to the
             * payload action or the URL.
             */
            private Intent buildIntent() {
                final Intent intent;
                final CustomPlateInfo.ButtonPayload.IntentInfo intentInfo = button.getPayload()
                        .getIntentInfo();
                if (intentInfo != null) {
                    // Each optional part is added only when it is non-empty: the data URI (with
                    // tracking parameters when enabled), the category, the type, the component and
                    // the extras.
                    intent = new Intent(intentInfo.getAction());
                    if (!TextUtils.isEmpty(intentInfo.getUri())) {
                        final Uri uri = Uri.parse(intentInfo.getUri());
                        final Uri uriWithParams;
                        if (trackingEnabled) {
                            final Uri trackingParamsUri = addTrackingParams(uri, appContext);
                            uriWithParams = trackingParamsUri;
                        } else {
                            uriWithParams = uri;
                        }
                        intent.setData(uriWithParams);
                    }
                    if (!TextUtils.isEmpty(intentInfo.getCategory())) {
                        intent.addCategory(intentInfo.getCategory());
                    }
                    if (!TextUtils.isEmpty(intentInfo.getType())) {
                        intent.setType(intentInfo.getType());
                    }
                    if (!TextUtils.isEmpty(intentInfo.getComponentClassName())) {
                        // A class name given without a package gets a fixed default package, so
                        // only the class name needs configuring.
                        String packageName = TextUtils.isEmpty(intentInfo.getComponentPackage()) ? "com.my.mail" : intentInfo.getComponentPackage();
                        intent.setComponent(new ComponentName(packageName, intentInfo.getComponentClassName()));
                    }
                    // Extras are always put as strings; an empty map adds none.
                    if (intentInfo.getExtras().size() > 0) {
                        for (Map.Entry<String, String> entry : intentInfo.getExtras().entrySet()) {
                            intent.putExtra(entry.getKey(), entry.getValue());
                        }
                    }
                } else {
                    intent = null;
                }
                return intent;
            }

            /**
             * An empty builder is filled with RbRequestCommand's platform-specific parameters for
             * a "track_adv" request, and UriMerger combines the result with the original URI.
             */
            private Uri addTrackingParams(final Uri uri, final Context context) {
                final Uri.Builder builder = new Uri.Builder();
                new RbRequestCommand(context, "track_adv", new DefaultRequestOptions(false, false, true))
                        .getPlatformSpecificParams(builder);
                final Uri builtUri = builder.build();
                final Uri trackingUri = UriMerger.merge(uri, builtUri);
                return trackingUri;
            }
        }

        /**
         * Handler for the statistics request. Its completion callback reloads the mailbox's user
         * data, and a second completion callback then calls launcher.launch(). The button
         * therefore opens only after both steps finish; if either never completes, nothing opens.
         */
        private static class ButtonCompletionTask extends ValueHandler<MailContentApi.CompletedCallback> {

            private final Context appContext;
            private final ButtonLauncher launcher;

            @Override
            protected MailContentApi.CompletedCallback provideValue() {
                return createCompletionListener();
            }

            protected MailContentApi.CompletedCallback createCompletionListener() {
                return new MailContentApi.CompletedCallback() {
                    @Override
                    public void onCompleted() {
                        // The account's data is loaded again before the button's target opens.
                        CommonDataManager dataManager = CommonDataManager.getInstance(appContext);
                        // The nested handler provides a callback whose only job is to launch the
                        // button.
                        dataManager.loadUserData(dataManager.getMailboxContext(),
                                new ValueHandler<MailContentApi.CompletedCallback>() {

                                    @Override
                                    protected MailContentApi.CompletedCallback provideValue() {
                                        return createCompletionListener();
                                    }

                                    protected MailContentApi.CompletedCallback createCompletionListener() {
                                        return new MailContentApi.CompletedCallback() {
                                            @Override
                                            public void onCompleted() {
                                                launcher.launch();
                                            }
                                        };
                                    }
                                });
                    }
                };
            }

            public ButtonCompletionTask(final Context appContext, final ButtonLauncher launcher) {
                this.appContext = appContext;
                this.launcher = launcher;
            }
        }
    }

    /**
     * Opens the feedback screen through an implicit intent whose action comes from a string
     * resource.
     */
    public static class OpenFeedbackAction extends BaseAction {

        @Override
        public void execute(final FragmentActivity activity, final Plate plate) {
            super.execute(activity, plate);
            activity.startActivity(
                    new Intent(activity.getString(R.string.action_feedback))
                            .addCategory(Intent.CATEGORY_DEFAULT));
        }
    }

    public static class OpenSettingsAction extends BaseAction {

        @Override
        public void execute(final FragmentActivity activity, final Plate plate) {
            super.execute(activity, plate);
            // The settings screen's rate handling runs first; then the store page opens for the
            // package name read from resources.
            BaseSettingsActivity.onRateApp(activity);
            final String packageName = activity.getString(R.string.package_name);
            activity.startActivity(new PlayMarketLinkBuilder(activity).buildPlayMarketIntent(packageName));
        }
    }

    /**
     * Requests one permission through the host activity; the plate is not used.
     */
    public static class RequestPermissionAction extends PlatePendingAction {

        private final Permission permission;

        public RequestPermissionAction(Permission permission) {
            this.permission = permission;
        }

        @Override
        public void execute(final FragmentActivity activity, final Plate plate) {
            // A new PlatePermissionHandler is made for each request, bound to the given activity.
            new MailsFragment.PlatePermissionHandler(activity).request(permission, 0);
        }

    }

    public static class OpenThreadSettingsAction extends BaseAction {
        @Override
        public void execute(final FragmentActivity activity, final Plate plate) {
            super.execute(activity, plate);
            // Only switches thread mode on, through the application context; nothing is opened.
            ThreadPreferenceActivity.enableThreadMode(activity.getApplicationContext());
        }
    }

    /**
     * Starts adding an account whose login is chosen from free e-mail accounts on the plate's tag
     * domains.
     */
    public static class AddAccountByDomainAction extends BaseAction {
        @Override
        public void execute(final FragmentActivity activity, final Plate plate) {
            super.execute(activity, plate);
            addAccountForDomains(activity, plate);
        }

        /**
         * The plate's tag names serve as the wanted domains, and the resulting bundle, possibly
         * null, goes to the account manager wrapper.
         */
        private void addAccountForDomains(FragmentActivity activity, Plate plate) {
            Bundle bundle = buildAccountBundle(activity, plate.getTagNames());

            MailApplication app = ((MailApplication) activity.getApplicationContext());
            app.getAccountManagerWrapper().addAccount("com.my.mail", "ru.pelraro", null, bundle, activity, null, null);
        }

        /**
         * Picks how to prefill account creation. For example, with free accounts on domains d1 and
         * d2: domains [d1] leave one address, so its login, account type and service go in the
         * bundle. Domains [d3] leave none, so the service chooser is skipped with the default
         * type. Domains [] keep both addresses, and two matches give null.
         */
        private Bundle buildAccountBundle(Context context, List<String> domains) {
            log.d("domains : " + Arrays.toString(domains.toArray()));
            Set<String> freeEmailAccounts = PlateShowRuleProvider.getFreeEmailAccounts(context);
            log.d("freeEmailAccounts : " + Arrays.toString(freeEmailAccounts.toArray()));

            Set<String> filtered = new HashSet<>(freeEmailAccounts);
            CollectionUtils.filter(filtered, new DomainPredicate(new HashSet<>(domains)));
            log.d("filtered : " + Arrays.toString(filtered.toArray()));
            // Only a single remaining address lets the login be prefilled.
            boolean mainCriteriaOk = filtered.size() == 1;
            log.d("main criteria is ok : " + mainCriteriaOk);

            if (mainCriteriaOk) {
                Bundle bundle = new Bundle();
                String login = filtered.iterator().next();
                bundle.putString("add_account_login", login);
                bundle.putBoolean("is_login_existing_account", false);
                // The account type comes from Authenticator.resolveAccountType for this login and
                // a pattern from the configuration.
                bundle.putString("mailru_accountType", Authenticator.resolveAccountType(login, null, ConfigurationProvider.getProvider(context).getConfiguration().getNewLoginSuppressedOauthPattern()).toString());
                bundle.putString("EMAIL_SERVICE_TYPE", EmailServiceResources.MailServiceResources.fromAccount(login).getService());
                log.d("Bundle : " + bundle);
                return bundle;
            } else if (filtered.size() == 0) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("skip_service_chooser", true);
                bundle.putString("mailru_accountType", Authenticator.Type.DEFAULT.toString());
                bundle.putString("EMAIL_SERVICE_TYPE", EmailServiceResources.MailServiceResources.OTHER.getService());
                log.d("Bundle : " + bundle);
                return bundle;
            }
            // Two or more matches leave no single login to prefill, so no options are passed.
            log.d("Bundle : " + (Bundle) null);
            return null;
        }

        /**
         * Keeps an address when its text after the last '@' is one of the domains, or when the
         * domain set is empty, in which case every address is kept.
         */
        private static class DomainPredicate implements Predicate {
            private Set<String> domains;

            @Override
            public boolean evaluate(Object object) {
                return matchesDomain((String) object);
            }

            public DomainPredicate(HashSet<String> domains) {
                this.domains = domains;
            }

            public boolean matchesDomain(final String email) {
                // For example, "name@host" splits into two parts and host is compared; text
                // without '@' is compared whole.
                final String[] emailComponents = email.split("@");
                final String domain = emailComponents[emailComponents.length - 1];
                return domains.contains(domain) || domains.isEmpty();
            }
        }
    }

    public static class AddGoogleAccountAction extends BaseAction {
        @Override
        public void execute(final FragmentActivity activity, final Plate plate) {
            super.execute(activity, plate);
            addGoogleAccount(activity);
        }

        /**
         * Starts creation of an OAuth account for the Google service. The login is prefilled only
         * when exactly one free Google account exists; otherwise only the type and service are
         * set.
         */
        private void addGoogleAccount(FragmentActivity activity) {
            Bundle bundle = new Bundle();
            Set<String> email = PlateShowRuleProvider.getFreeGoogleAccounts(activity);
            if (email.size() == 1) {
                bundle.putString("add_account_login", email.iterator().next());
                bundle.putBoolean("is_login_existing_account", false);
            }
            bundle.putString("mailru_accountType", Authenticator.Type.OAUTH.toString());
            bundle.putString("EMAIL_SERVICE_TYPE", EmailServiceResources.MailServiceResources.GOOGLE.getService());

            MailApplication app = ((MailApplication) activity.getApplicationContext());
            app.getAccountManagerWrapper().addAccount("com.my.mail", "ru.pelraro", null, bundle, activity, null, null);
        }
    }

    public static class TestingProgramAction extends BaseAction {

        @Override
        public void execute(final FragmentActivity activity, final Plate plate) {
            super.execute(activity, plate);
            openTestingPage(activity);
        }

        private void openTestingPage(FragmentActivity activity) {
            // Opens the store's testing page for this app's package name through
            // ChromeTabsLauncher.
            ChromeTabsLauncher.forUrl("https://play.google.com/apps/testing/" + activity.getPackageName())
                    .launch(activity);
        }
    }

    /**
     * Base for most actions: execute does nothing, and each subclass calls super.execute first, so
     * behaviour added here would run before every such action.
     */
    abstract static class BaseAction extends PlatePendingAction {
        @Override
        public void execute(final FragmentActivity activity, final Plate plate) {

        }
    }

    /**
     * Extends IdleAction, whose execute does nothing, so the statistics request below is the whole
     * effect.
     */
    public static class LoadPlateDataAction extends IdleAction {
        @Override
        public void execute(final FragmentActivity activity, final Plate plate) {
            super.execute(activity, plate);
            CommonDataManager.getInstance(activity).getAdsManager()
                    .sendStatistics(plate.getAdsStatistics())
                    // withFolderAccess sends the shown statistics; the result is not awaited.
                    .withFolderAccess();
        }
    }

    public static class GoogleInviteAction extends BaseAction {
        @Override
        public void execute(final FragmentActivity activity, final Plate plate) {
            super.execute(activity, plate);
            // The result returns to the activity under RequestCode.GOOGLE_SHARE. The title,
            // message, image and tracking id are all read from resources.
            activity.startActivityForResult(
                    new AppInviteInvitation.IntentBuilder(activity.getString(R.string.google_invite_dlg_title))
                            .setMessage(activity.getString(R.string.google_invite_dlg_msg))
                            .setDeepLink(Uri.parse("ru.pelraro.mailapp.SplashScreenActivity://login"))
                            .setCustomImage(Uri.parse(activity.getString(R.string.google_invite_logo_url)))
                            .setGoogleAnalyticsTrackingId(activity.getString(R.string.ga_trackingId))
                            .build(),
                    RequestCode.GOOGLE_SHARE.id());
        }
    }

    public static class ShareTextAction extends BaseAction {
        @Override
        public void execute(final FragmentActivity activity, final Plate plate) {
            super.execute(activity, plate);
            // When the plate has an analytics prefix, it replaces the default share link in the
            // message text.
            final String url = plate.getAnalyticsPrefix() != null ? plate.getAnalyticsPrefix() : activity.getString(R.string.intent_share_link_url);
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.intent_share_msg_text, url));
            intent.setType("text/plain");
            // The SocialShareType derived from the plate's icon URL picks the one app package that
            // may receive the text, so the chooser lists only that package's targets.
            intent.setPackage(SocialShareType.create(plate.getIconUrl()).getPkg());
            activity.startActivity(
                    Intent.createChooser(intent, activity.getString(R.string.intent_share_button_ok))
            );
        }
    }

    public static class FacebookInviteAction extends BaseAction {
        @Override
        public void execute(final FragmentActivity activity, final Plate plate) {
            super.execute(activity, plate);
            // Shows the invite dialog with an app link and a preview image, both read from
            // resources.
            com.facebook.share.widget.AppInviteDialog.show(activity,
                    new AppInviteContent.Builder()
                            .setApplinkUrl(activity.getString(R.string.fb_invite_applink))
                            .setPreviewImageUrl(activity.getString(R.string.fb_invite_logo_url))
                            .build());
        }
    }
}
