/*
 * Drives in-app updates through the Play Core update manager, gated by a configuration switch and
 * by an update rule chosen from configured rules for the current build. checkForUpdates selects
 * the rule, checks the show limits and, depending on the rule's flow type, fetches update info and
 * may register an install-state listener. A fetch that finds an update stores the info that
 * showUpdateDialog later needs to launch the Play flow. Once a download is reported, the flow
 * listener is told and a lifecycle listener is registered so that sending the app to the
 * background completes the update. The rule, counters and tracking calls live in the inherited
 * base class.
 */
package ru.pelraro.logic.appupdates;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import ru.pelraro.logic.appupdates.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;

import java.util.concurrent.TimeUnit;

import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.lifecycle.LifecycleHandler;
import ru.pelraro.utils.lifecycle.StackedActivityLifecycleHandler;

@LogConfig(logLevel = Level.D, logTag = "MailAppUpdateManager")
public class MailAppUpdateManager extends BaseAppUpdateManager {

    private static final Log LOG = Log.getLog(MailAppUpdateManager.class);

    /**
     * Chooses an update rule from the current build number and the new-version time, reading rules
     * from configuration.
     */
    private final AppUpdateRuleSelector ruleResolver;
    /**
     * Play Core's own update manager, written with its full name because the imported
     * AppUpdateManager is the app's type with the same simple name.
     */
    private final com.google.android.play.core.appupdate.AppUpdateManager appUpdateManager;
    private final Context context;

    /**
     * Created lazily and kept so that unregisterLifecycleListener removes the same instance that
     * was added; cleared once the update is completed.
     */
    @Nullable
    private StackedActivityLifecycleHandler.ForegroundListener lifecycleListener;
    @Nullable
    private AppUpdateFlowListener updateListener;
    /**
     * Kept in a field so installUpdate can unregister the instance that was registered;
     * handleFlexibleUpdate puts a new instance here each time it runs.
     */
    @Nullable
    private InstallStateUpdatedListener installStateListener;
    /**
     * Holds the last fetched info only while it reports an available update and is set to null
     * otherwise; showUpdateDialog does nothing without it.
     */
    @Nullable
    private AppUpdateInfo appUpdateInfo;

    public MailAppUpdateManager(Context context) {
        super(context);
        this.context = context;
        this.ruleResolver = new AppUpdateRuleSelectorImpl(new ConfigAppUpdateRuleSource(context));
        this.appUpdateManager = AppUpdateManagerFactory.create(context);
    }

    @Override
    public void setFlowListener(@Nullable AppUpdateFlowListener listener) {
        this.updateListener = listener;
    }

    @Override
    public void checkForUpdates() {
        if (!ConfigurationProvider.getProvider(context).getConfiguration().getAppUpdateInfo().isEnabled()) {
            LOG.d("Application update is disabled");
            return;
        }
        // When trackNotNowClick reports an update flow already under way, rule checks are skipped
        // and only install progress is listened for, reusing the listener created earlier if there
        // is one.
        if (trackNotNowClick()) {
            LOG.d("Application updating");
            if (installStateListener == null) {
                installStateListener = createInstallStateListener();
            }
            appUpdateManager.registerListener(installStateListener);
            return;
        }
        if (isUpdateNotAvailable()) {
            LOG.d("Update not available");
            return;
        }

        // The rule is selected once and then reused by later calls, by showUpdateDialog and by
        // handleNewVersionDownloaded.
        if (rule == null) {
            rule = ruleResolver.selectRule(getBuildNumber(), getTimeNewAppVersion());
        }
        if (rule == null) {
            LOG.d("Rule for application update not found");
            return;
        }
        if (!isUpdateRuleSatisfied()) {
            LOG.d("No update application info required");
            return;
        }
        // IMMEDIATE only fetches update info; every other flow type also listens for install
        // progress so that a download finishing later is reported.
        switch (rule.getFlowType()) {
            case IMMEDIATE:
                handleImmediateUpdate();
                break;
            default:
                handleFlexibleUpdate();
                break;
        }
    }

    @Override
    public void showUpdateDialog(@NonNull Activity activity) {
        // Needs an earlier checkForUpdates whose asynchronous fetch found an update; before that
        // there is no info to start the Play flow with.
        if (appUpdateInfo == null) {
            LOG.e("Missing intent to start the flow!");
            return;
        }
        if (rule != null) {
            try {
                LOG.d("Starting update flow...");
                trackDialogShown();
                // Play delivers the flow's result to the activity's onActivityResult under the
                // APP_UPDATE_TRIGGERED request code; the rule's flow type decides whether Play
                // runs an immediate or a flexible update.
                appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        toUpdateTypeCode(rule.getFlowType()),
                        activity,
                        RequestCode.APP_UPDATE_TRIGGERED.id()
                );
            } catch (IntentSender.SendIntentException exception) {
                LOG.e("Sending pending intent failed :" + exception);
            }
        } else {
            LOG.e("UpdateRule is null object");
        }
    }

    @Override
    public void installUpdate() {
        // Stops reacting to install-state changes; the field still keeps the instance.
        if (installStateListener != null) {
            appUpdateManager.unregisterListener(installStateListener);
        }

        // While an update flow is under way, completion waits until the app next goes to the
        // background.
        if (trackNotNowClick()) {
            registerLifecycleListener();
        }
    }

    @Override
    public void onUpdateDownloaded() {
        // Removing the lifecycle listener before completeUpdate stops a later background event
        // from requesting completion again.
        trackReloadClick();
        unregisterLifecycleListener();
        completeUpdate();
    }

    /**
     * True when the inherited start-update-flow value is non-empty, or when the stored info
     * reports a developer-triggered update in progress; && binds tighter than ||, so the null
     * check guards only the second part.
     */
    public boolean trackNotNowClick() {
        return !TextUtils.isEmpty(getStartUpdateFlow())
            || appUpdateInfo != null && appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS;
    }

    private boolean isUpdateNotAvailable() {
        return appUpdateInfo != null && appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE;
    }

    // The dialog may be shown only a limited number of times and not more often than the rule's interval in days
    private boolean isUpdateRuleSatisfied() {
        // Worked example: if getEndTimeMillis() returns 3, counts 0 through 3 all pass; if
        // getStartTimeMillis() returns 2, it is read as days, so the last show must be at least
        // 172,800,000 ms before now.
        return rule != null
                && getShowUpdateDialogCount() <= rule.getEndTimeMillis()
                && System.currentTimeMillis() - TimeUnit.DAYS.toMillis(rule.getStartTimeMillis()) >= getLastShowUpdateDialogTime();
    }

    private void handleImmediateUpdate() {
        fetchAppUpdateInfo();
    }

    /**
     * Registering before the fetch starts means a download that finishes afterwards is still
     * reported through handleNewVersionDownloaded.
     */
    private void handleFlexibleUpdate() {
        installStateListener = createInstallStateListener();
        appUpdateManager.registerListener(installStateListener);
        fetchAppUpdateInfo();
    }

    private void registerLifecycleListener() {
        LifecycleHandler lifecycleHandler = Locator.from(context).locate(LifecycleHandler.class);
        if (lifecycleListener == null) {
            lifecycleListener = createLifecycleListener();
        }
        lifecycleHandler.addListener(lifecycleListener);
    }

    private void unregisterLifecycleListener() {
        Locator.from(context).locate(LifecycleHandler.class).removeListener(lifecycleListener);
        lifecycleListener = null;
    }

    private StackedActivityLifecycleHandler.ForegroundListener createLifecycleListener() {
        return new StackedActivityLifecycleHandler.ForegroundListener() {

            @Override
            public void onForeground(final Activity activity) {
            }

            // Leaving the app after a download has been handled calls onUpdateDownloaded, which
            // asks Play to install it; foreground events are ignored.
            @Override
            public void onBackground(final Activity activity) {
                MailAppUpdateManager.this.onUpdateDownloaded();
            }
        };
    }

    private InstallStateUpdatedListener createInstallStateListener() {
        return new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(@NonNull InstallState state) {
                LOG.d("State : " + describeInstallStatus(state.installStatus()) + " error code : " + state.installErrorCode());
                // Only the DOWNLOADED status acts; every other status is just logged.
                if (state.installStatus() == InstallStatus.DOWNLOADED) {
                    handleNewVersionDownloaded();
                }
            }
        };
    }

    private Task<AppUpdateInfo> fetchAppUpdateInfo() {
        LOG.d("Loading app update info...");
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        appUpdateInfoTask
                .addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                    @Override
                    public void onSuccess(AppUpdateInfo appUpdateInfo) {
                        logAppUpdateInfo(appUpdateInfo);
                        // Only an available update is stored and counted toward the show limit
                        // checked in isUpdateRuleSatisfied, and only then is the flow listener
                        // told through onFlowReset.
                        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                            MailAppUpdateManager.this.appUpdateInfo = appUpdateInfo;
                            MailAppUpdateManager.this.incrementUpdateDialogCount();
                            if (updateListener != null) {
                                LOG.d("On app update available");
                                updateListener.onFlowReset();
                            }
                        } else {
                            MailAppUpdateManager.this.appUpdateInfo = null;
                        }
                        // Checked independently of availability, so a download that finished
                        // before this fetch is picked up as well.
                        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                            handleNewVersionDownloaded();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Failures are only logged; appUpdateInfo keeps whatever value it had.
                        LOG.e("getAppUpdateInfo failed !\n" + e);
                    }
                });
        return appUpdateInfoTask;
    }

    private Task<Void> completeUpdate() {
        LOG.d("Update completion requested...");
        // For a flexible update, Play's completeUpdate installs the downloaded version and
        // restarts the app; a failure is logged and tracked as an install failure.
        Task<Void> completeTask = appUpdateManager.completeUpdate();
        completeTask.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                LOG.d("complete update success !");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                LOG.e("complete update failed !\n" + e);
                trackInstallFailure();
            }
        });
        return completeTask;
    }

    private void handleNewVersionDownloaded() {
        trackUpdateDownloaded();
        // From here on, the next move of the app to the background completes the update through
        // onUpdateDownloaded.
        registerLifecycleListener();
        if (updateListener != null) {
            LOG.d("On new version downloaded");
            // The rule can still be null when the download is reported by the listener registered
            // in the under-way branch of checkForUpdates, which returns before any rule is
            // selected; FLEXIBLE_ACCEPT is used then.
            updateListener.onFlowSelected(rule != null ? rule.getFlowType() : AppUpdateFlowType.FLEXIBLE_ACCEPT);
        }
    }

    /**
     * Maps the app's flow type to Play's int constant: IMMEDIATE becomes AppUpdateType.IMMEDIATE,
     * and every other value, such as FLEXIBLE_ACCEPT, becomes AppUpdateType.FLEXIBLE.
     */
    private int toUpdateTypeCode(AppUpdateFlowType flowType) {
        switch (flowType) {
            case IMMEDIATE:
                return AppUpdateType.IMMEDIATE;
            default:
                return AppUpdateType.FLEXIBLE;
        }
    }

    private void logAppUpdateInfo(@NonNull AppUpdateInfo appUpdateInfo) {
        // %n inserts the platform line separator; the current version shown is the inherited build
        // number, not a value from the info object.
        LOG.d(String.format(
                "Package Name: %s%nCurrent version code: %s%nAvailable version code: %s%n"
                        + "Update availability: %s%nCurrent install status: %s%n",
                appUpdateInfo.packageName(),
                getBuildNumber(),
                appUpdateInfo.availableVersionCode(),
                describeUpdateAvailability(appUpdateInfo.updateAvailability()),
                describeInstallStatus(appUpdateInfo.installStatus())
        ));
    }

    /**
     * Turns Play's availability codes into names for the logs; any code not listed yields UNKNOWN.
     */
    private String describeUpdateAvailability(int code) {
        switch (code) {
            case UpdateAvailability.UPDATE_AVAILABLE:
                return "UPDATE_AVAILABLE";
            case UpdateAvailability.UPDATE_NOT_AVAILABLE:
                return "UPDATE_NOT_AVAILABLE";
            case UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS:
                return "DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Same kind of mapping for install status codes, used by the install-state listener and the
     * fetch log.
     */
    private String describeInstallStatus(int code) {
        switch (code) {
            case InstallStatus.CANCELED:
                return "CANCELED";
            case InstallStatus.DOWNLOADED:
                return "DOWNLOADED";
            case InstallStatus.DOWNLOADING:
                return "DOWNLOADING";
            case InstallStatus.FAILED:
                return "FAILED";
            case InstallStatus.INSTALLED:
                return "INSTALLED";
            case InstallStatus.INSTALLING:
                return "INSTALLING";
            case InstallStatus.PENDING:
                return "PENDING";
            case InstallStatus.REQUIRES_UI_INTENT:
                return "REQUIRES_UI_INTENT";
            default:
                return "UNKNOWN";
        }
    }

}
