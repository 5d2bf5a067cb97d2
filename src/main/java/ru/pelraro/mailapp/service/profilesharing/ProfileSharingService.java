/*
 * Exposes the stored user profiles to other apps through a bound service. onCreate builds a
 * certificate checker. Each binder call then resolves the caller's package from its uid, checks
 * that package, and loads the profiles by blocking on a database command. It adds an avatar URL to
 * each profile and returns the list. Every outcome is logged and reported as a Profile_Share_Event
 * with its own result code. The handled failures end in an empty list rather than an error for the
 * client.
 */
package ru.pelraro.mailapp.service.profilesharing;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.auth.util.CertificateChecker;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.GetUserProfileDataCommand;
import ru.pelraro.imageloader.AvatarUrlSource;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.NameUtils;

@LogConfig(logTag = "ProfileSharingService", logLevel = Level.D)
public class ProfileSharingService extends Service {

    private static final Log LOG = Log.getLog(ProfileSharingService.class);

    /**
     * Set in onCreate, which the system runs before onBind hands out the binder; every binder call
     * reads it.
     */
    private CertificateChecker certificateChecker;

    @Override
    public void onCreate() {
        super.onCreate();

        // The configuration pairs the application context with a JSON file name, and the checker
        // uses it to decide which callers pass.
        final CertificateChecker.Config config = new CertificateChecker.Config(getApplicationContext(), "friendly_apps.json");
        certificateChecker = new CertificateChecker(config);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The same stub instance is returned for every bind, so all clients share it.
        return binder;
    }

    private final ProfileSharingInterface.Stub binder = new ProfileSharingInterface.Stub() {
        @Override
        public List<UserProfileData> getUserProfileData() throws RemoteException {
            // Get package name of client application
            final PackageManager pm = getApplicationContext().getPackageManager();
            // The calling uid identifies the process making this IPC call. The resolved package
            // name is what the checker and every analytics event below receive.
            final String packageName = pm.getNameForUid(Binder.getCallingUid());

            try {
                // Throws if the client package or its certificate is not allowed
                certificateChecker.check(packageName);

                // Stays null if the wait below is interrupted, which leads into the null-result
                // branch and an empty list.
                AsyncDbHandler.CommonResponse<UserProfileData, String> response = null;
                final GetUserProfileDataCommand command = new GetUserProfileDataCommand(getApplicationContext());
                final RequestArbiter arbiter = RequestArbiter.getInstance(getApplicationContext());

                try {
                    // get() blocks this binder thread until the database command finishes. The
                    // cast assumes this command's result is a CommonResponse of profiles.
                    response = (AsyncDbHandler.CommonResponse<UserProfileData, String>) command.execute(arbiter).get();
                } catch (InterruptedException e) {
                    /* Do nothing, return empty list */
                } catch (ExecutionException e) {
                    // A failure inside the command is rethrown unchecked, so it leaves this method
                    // without an analytics event or an empty list.
                    throw new RuntimeException(e);
                }

                // Three failure checks run in order. Each reports an internal error with its own
                // message, then falls through to the empty list at the end.
                if (response == null) {
                    reportInternalError(packageName, "Database command result is null");

                } else if (!DatabaseCommand.isSuccess(response)) {
                    reportInternalError(packageName, "Database command is failed");

                } else if (response.getList() == null) {
                    reportInternalError(packageName, "List of profiles is null");

                } else {
                    // Command has been successfully processed
                    final AvatarUrlSource avatarSubscription = Locator.locate(getApplicationContext(), AvatarUrlSource.class);
                    final List<UserProfileData> list = response.getList();
                    // A successful but empty list is still returned as is, with only a No_Profiles
                    // event.
                    if (list.size() > 0) {
                        // Append avatar url to profile data
                        for (UserProfileData item : list) {
                            final String fullName = NameUtils.buildFullName(item.getSurname(), item.getName());
                            // Each profile is changed in place. extra receives an avatar URL built
                            // from the email, a full name made from surname then name, and the
                            // fixed argument 180.
                            item.setExtra(avatarSubscription.buildAvatarUrl(item.getEmail(), fullName, 180));
                        }
                        // Report sharing to analytics
                        shareProfiles(packageName, list);
                    } else {
                        reportNoProfiles(packageName);
                    }
                    // Only this branch returns the database's own list; every other path reaches
                    // the new empty list below.
                    return list;
                }
            } catch (CertificateChecker.InvalidCertificate |
                    CertificateChecker.NotInternalClient e) {
                // A rejected certificate and a client that is not internal are reported the same
                // way.
                reportInvalidCertificate(packageName);

            } catch (CertificateChecker.UnknownPackage e) {
                reportUnknownPackage(packageName);
            }

            // Reached after any handled failure: a failed check, or a null, unsuccessful or
            // list-less response.
            return new ArrayList<>();
        }
    };

    /**
     * Logs the count and reports an OK event with the client package and the number of profiles.
     * As in every report method here, the event is logged only when this object is not an
     * AnalyticsContext.
     */
    @Analytics
    private void shareProfiles(final String clientPackage, final List<UserProfileData> data) {
        LOG.i("Share " + data.size() + " profile data with '" + clientPackage + "'");

        Map<String, String> param = new LinkedHashMap<>();
        param.put("result", String.valueOf("OK"));
        param.put("package", String.valueOf(clientPackage));
        param.put("profiles", String.valueOf(data.size()));

        if (!((Object) this instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(this).logEvent("Profile_Share_Event", param);
        }
    }

    @Analytics
    private void reportNoProfiles(final String clientPackage) {
        LOG.i("No profiles to share");

        Map<String, String> param = new LinkedHashMap<>();
        param.put("result", String.valueOf("No_Profiles"));
        param.put("package", String.valueOf(clientPackage));

        if (!((Object) this instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(this).logEvent("Profile_Share_Event", param);
        }
    }

    @Analytics
    private void reportUnknownPackage(final String clientPackage) {
        LOG.w("Package name '" + clientPackage + "' is not allowed");

        Map<String, String> param = new LinkedHashMap<>();
        param.put("result", String.valueOf("Error_Unknown_Package"));
        param.put("package", String.valueOf(clientPackage));

        if (!((Object) this instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(this).logEvent("Profile_Share_Event", param);
        }
    }

    @Analytics
    private void reportInvalidCertificate(final String clientPackage) {
        LOG.w("Certificate of '" + clientPackage + "' is not allowed");

        Map<String, String> param = new LinkedHashMap<>();
        param.put("result", String.valueOf("Error_Invalid_Certificate"));
        param.put("package", String.valueOf(clientPackage));

        if (!((Object) this instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(this).logEvent("Profile_Share_Event", param);
        }
    }

    /**
     * The only event that carries an error_msg parameter, holding one of the three fixed messages
     * from the binder call.
     */
    @Analytics
    private void reportInternalError(final String clientPackage, final String errorMsg) {
        LOG.e("Unable to get user profiles: " + errorMsg);

        Map<String, String> param = new LinkedHashMap<>();
        param.put("result", String.valueOf("Error_Internal"));
        param.put("package", String.valueOf(clientPackage));
        param.put("error_msg", String.valueOf(errorMsg));

        if (!((Object) this instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(this).logEvent("Profile_Share_Event", param);
        }
    }
}
