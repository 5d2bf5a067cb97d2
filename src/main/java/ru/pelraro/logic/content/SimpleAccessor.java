/*
 * Runs an Accessor and turns each access exception it throws into the matching notification on an
 * AccessCallBackHolder. The holder is built from the base AccessDeniedListener and an optional
 * callback. execute creates the holder through createAccess and passes it to handleAccess; both
 * are package-private so SimpleAccessorWrapper can override them. MailContentApi supplies profiles
 * for auth failures, the current profile id for logging and the application context for analytics.
 */
package ru.pelraro.logic.content;

import android.content.Context;

import java.util.LinkedHashMap;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.FolderResolveException;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SimpleAccessor")
public class SimpleAccessor {

    private static final Log LOG = Log.getLog(SimpleAccessor.class);

    private final AccessDeniedListener baseAccess;
    private final MailContentApi dataManager;

    public SimpleAccessor(AccessDeniedListener baseAccess, MailContentApi dataManager) {
        this.dataManager = dataManager;
        this.baseAccess = baseAccess;
    }

    public final void execute(Accessor accessor, AccessCallBack callback) {
        handleAccess(createAccess(callback), accessor);
    }

    /**
     * Same as the two-argument form, with a null callback.
     */
    public final void execute(Accessor accessor) {
        execute(accessor, null);
    }

    /**
     * The final AccessibilityException clause takes any AccessibilityException not caught earlier.
     * Unchecked exceptions are not caught and reach the caller.
     */
    void handleAccess(AccessCallBackHolder callBackEventBuilder, Accessor accessor) {
        try {
            accessor.access(callBackEventBuilder);
        } catch (DataManagerAccess.DataManagerNotReadyException e) {
            callBackEventBuilder.notifyDataManagerNotReady(e.getDataManager());
        } catch (AuthAccess.AuthAccessException e) {
            LOG.e("auth access denied", e);
            // Picks the profile to report. A null login gives the main profile; a login equal to
            // the main profile's refreshes the main profile and reports it; any other login is
            // looked up by login.
            String profileId = e.getLogin();
            MailboxProfile profile;
            if (profileId == null) {
                profile = dataManager.getMainProfile().getProfile();
            } else {
                profile = dataManager.getMainProfile().getProfile();
                if (profile != null && profile.getLogin().equals(profileId)) {
                    dataManager.getMainProfile().refresh();
                } else {
                    profile = dataManager.getProfileByLogin(profileId);
                }
            }
            callBackEventBuilder.notifyAuthAccessDenied(profile);
        } catch (FolderAccess.FolderAccessException e) {
            // Logs the current profile id, then reports which folder was inaccessible.
            LOG.e("folder access exception " + dataManager.getCurrentProfileId());
            callBackEventBuilder.notifyFolderAccessDenied(e.getInaccessibleFolder());
        } catch (PinAccess.PinAccessException e) {
            LOG.e("pin access exception ");
            callBackEventBuilder.notifyPinAccessDenied();
        } catch (ActivityAccess.NotResumedException e) {
            LOG.e("not resumed exception ");
            callBackEventBuilder.notifyActivityNotResumed();
        } catch (PermissionAccess.PermissionException e) {
            LOG.e("permission access exception ");
            callBackEventBuilder.notifyPermissionDenied(e.getPermissions());
        } catch (FolderResolveException e) {
            LOG.e("folder resolve exception ");
            callBackEventBuilder.notifyCannotResolveFolder(e.getUnresolvedFolderId());
        } catch (AccessibilityException e) {
            onAccessibilityError(callBackEventBuilder);
        }
    }

    /**
     * Notifies the holder, then logs an analytics event with empty parameters, but only when the
     * application context is not an AnalyticsContext.
     */
    @Analytics
    private void onAccessibilityError(AccessCallBackHolder callBackEventBuilder) {
        LOG.e("Accessibility exception");
        callBackEventBuilder.notifyAccessibilityException();
        Context context = getContext();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("Access_Error_Profile_Null_Error", params);
        }
    }

    /**
     * The default holder uses the shared base listener; the wrapper overrides this.
     */
    AccessCallBackHolder createAccess(AccessCallBack callback) {
        return new AccessCallBackHolder(baseAccess, callback);
    }

    AccessDeniedListener getBaseAccess() {
        return baseAccess;
    }

    MailContentApi getDataManager() {
        return dataManager;
    }

    private Context getContext() {
        return dataManager.getApplication();
    }
}
