/*
 * Application object that, on creation, runs every set-up step from a registry, then clears the
 * cache through the request arbiter and registers foreground listeners. After that it serves
 * shared services by looking them up in its Locator. It swaps the framework resources for a
 * MailResources wrapper built in attachBaseContext and keeps that wrapper current on configuration
 * changes. Every activity launch goes through a component rewrite first. Once a shrink alarm
 * receiver is set, periodic shrink work can be scheduled starting at the next 4 o'clock hour.
 */
package ru.pelraro;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.bumptech.glide.Glide;

import java.util.Calendar;

import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.data.cache.MailResources;
import ru.pelraro.data.cmd.ClearCacheCmd;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.content.PermissionAccess;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.shrink.service.ShrinkAlarmReceiver;
import ru.pelraro.setup.SetUpStep;
import ru.pelraro.setup.SetUpRegistry;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.ForegroundPushListener;
import ru.pelraro.util.push.PushMessagesTransport;
import ru.pelraro.util.push.PushUpdater;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.lifecycle.LifecycleHandler;
import ru.pelraro.utils.lifecycle.StackedActivityLifecycleHandler;
import ru.pelraro.utils.session.SessionTracker;

@LogConfig(logLevel = Level.V)
public class MailApplication extends Application implements MailComponent {

    public static final Log LOG = Log.getLog(MailApplication.class);

    public static final String PREF_KEY_CURRENT_ACCOUNT = "cur_account_login";
    public static final String EXTRA_LOGIN = "account_login";

    public static final String KEY_PREF_APP_VERSION = "app_version";
    public static final String KEY_PREF_TIME_NEW_APP_VERSION_IN_MS = "time_new_app_version";

    /**
     * 24*60*60*1000 = 86,400,000 ms, which fits in int before it is widened to long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000;

    /**
     * Two days, 172,800,000 ms, between repeated shrink runs.
     */
    private static final long DB_SHRINK_INTERVAL = 2 * DAY;

    private static final int DB_SHRINK_HOUR = 4;

    /**
     * Created with the instance, so getLocator never returns null.
     */
    private final Locator mLocator = new Locator();
    /**
     * Built in attachBaseContext, which the framework calls before onCreate; getResources returns
     * null before that.
     */
    private MailResources mMailResources;
    private PermissionAccess.PermissionsAccessHistory mPermissionAccessHistory;
    private ShrinkAlarmReceiver mShrinkAlarmReceiver;

    private AccountManagerWrapper mAccountManagerWrapper;

    /**
     * Changed only from outside through setAppUpgraded; false until then.
     */
    private boolean mAppUpgraded = false;

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onCreate() {
        LOG.d("Mail application is creating...");
        super.onCreate();
        setUpApplication();
    }

    protected void setUpApplication() {
        // Steps run in the order the registry returns them; the lines below use the locator, so
        // they come after all steps.
        for (SetUpStep setUpStep : createSetUpFactory().createAllSetUps()) {
            setUpStep.setUp(this);
        }
        sendSessionTracking();
        trackForegroundSession();
        getLifecycleHandler().addListener(new ForegroundPushListener(this));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The framework resources hold the current configuration; it is copied into the wrapper
        // together with the display metrics.
        android.content.res.Resources systemResources = super.getResources();
        mMailResources.updateConfiguration(systemResources.getConfiguration(), systemResources.getDisplayMetrics());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // super.getResources() is needed here because the overridden getResources would return
        // this still-null field.
        mMailResources = new MailResources(this, super.getResources());
    }

    private void sendSessionTracking() {
        final RequestArbiter requestArbiter;
        // If the arbiter cannot be obtained, the IllegalStateException is logged and start-up
        // continues without clearing the cache.
        try {
            requestArbiter = RequestArbiter.getInstance(this);
            new ClearCacheCmd(this).execute(requestArbiter);
        } catch (IllegalStateException e) {
            LOG.e("Cannot resolve", e);
        }
    }

    private void trackForegroundSession() {
        // One-shot listener: the first activity to reach the foreground records a session, then
        // the listener unregisters itself so later foreground events are ignored.
        getLifecycleHandler().addListener(new StackedActivityLifecycleHandler.ForegroundListener() {
            @Override
            public void onForeground(Activity activity) {
                SessionTracker.getInstance(MailApplication.this).track();
                getLifecycleHandler().removeListener(this);
            }

            @Override
            public void onBackground(Activity activity) {
            }
        });
    }

    @Override
    public void onLowMemory() {
        LOG.w("onLowMemory(), start clearing cache");
        // Frees the image loader cache and Glide's memory before passing the event on to the
        // framework.
        Locator.from(this).locate(ImageLoaderRepository.class).clearCache();
        Glide.get(this).onLowMemory();
        super.onLowMemory();
    }

    @Override
    public AccountManagerWrapper getAccountManagerWrapper() {
        return mAccountManagerWrapper;
    }

    /**
     * Package-private and non-final, so a subclass in the same package can return a different
     * registry.
     */
    SetUpRegistry createSetUpFactory() {
        return new SetUpRegistry();
    }

    @Override
    public void startActivity(Intent i) {
        // The component is rewritten before super.startActivity, so the launch goes to the
        // replacement activity.
        forwardIntent(i);
        super.startActivity(i);
    }

    @Override
    public void startActivity(Intent intent, Bundle bundle) {
        forwardIntent(intent);
        super.startActivity(intent, bundle);
    }

    // Redirects the ad SDKs' interstitial activities to the app's own activities
    private void forwardIntent(Intent intent) {
        // Intents without an explicit component or with an empty class name are left unchanged;
        // only exact class-name matches are replaced, resolved against this application's package.
        if (intent != null && intent.getComponent() != null && !TextUtils.isEmpty(intent.getComponent().getClassName())) {
            if ((intent.getComponent().getClassName()).equals("com.google.android.gms.ads.AdActivity"))
                intent.setComponent(new ComponentName(this, "ru.pelraro.ui.fragments.mailbox.GoogleInterstitialActivity"));
            else if ((intent.getComponent().getClassName()).equals("com.facebook.ads.InterstitialAdActivity"))
                intent.setComponent(new ComponentName(this, "ru.pelraro.ui.fragments.mailbox.FbInterstitial"));
        }
    }

    public PermissionAccess.PermissionsAccessHistory getPermissionsAccessHistory() {
        return mPermissionAccessHistory;
    }

    /**
     * Synchronized with enable and disable, so the receiver cannot be swapped while it is being
     * scheduled or cancelled.
     */
    public synchronized void setShrinkAlarmReceiver(ShrinkAlarmReceiver shrinkAlarmReceiver) {
        this.mShrinkAlarmReceiver = shrinkAlarmReceiver;
    }

    public void setAccountManagerWrapper(AccountManagerWrapper accountManagerWrapper) {
        mAccountManagerWrapper = accountManagerWrapper;
    }

    public void setAppUpgraded(boolean appUpgraded) {
        mAppUpgraded = appUpgraded;
    }

    public void setPermissionAccessHistory(PermissionAccess.PermissionsAccessHistory permissionAccessHistory) {
        mPermissionAccessHistory = permissionAccessHistory;
    }

    public void updatePushTransport() {
        getLocator().locate(PushUpdater.class).update();
    }

    public PushMessagesTransport getPushTransport() {
        return getLocator().locate(PushMessagesTransport.class);
    }

    @Override
    @Keep
    public Locator getLocator() {
        return mLocator;
    }

    public LifecycleHandler getLifecycleHandler() {
        return getLocator().locate(LifecycleHandler.class);
    }

    @Keep
    public CommonDataManager getDataManager() {
        return getLocator().locate(CommonDataManager.class);
    }

    /**
     * Depends on a CommonDataManager being resolvable from the locator.
     */
    public MailboxContext getMailboxContext() {
        return getDataManager().getMainProfile();
    }

    public boolean getAppUpgraded() {
        return this.mAppUpgraded;
    }

    /**
     * Keeps the current minutes and seconds and sets only the hour to 4; at 10:30 today's 04:30 is
     * already past, so a day is added, giving tomorrow 04:30, while at 02:15 the result is today's
     * 04:15.
     */
    private long getShrinkScheduleStartDate() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        c.set(Calendar.HOUR_OF_DAY, DB_SHRINK_HOUR);
        long shrinkTime = c.getTimeInMillis();
        if (shrinkTime < System.currentTimeMillis()) {
            shrinkTime += DAY;
        }
        return shrinkTime;
    }

    /**
     * setShrinkAlarmReceiver must have been called first, since the receiver is used without a
     * null check; the first run is at the next 4 o'clock hour, then every two days.
     */
    public synchronized void enableShrinkScheduler() {
        LOG.d("Enable shrink schedule");
        mShrinkAlarmReceiver.schedule(this, getShrinkScheduleStartDate(), DB_SHRINK_INTERVAL);
    }

    /**
     * Same precondition: the receiver must already be set.
     */
    public synchronized void disableShrinkScheduler() {
        LOG.d("Disable shrink schedule");
        mShrinkAlarmReceiver.cancel();
    }

    @Override
    public AnalyticsLogger getAnalyticsLogger() {
        return getLocator().locate(AnalyticsLogger.class);
    }

    @Override
    public MailResources getResources() {
        return mMailResources;
    }

    public static MailApplication from(Context context) {
        // Casts the application context, so it throws ClassCastException if the running
        // application is not a MailApplication.
        return (MailApplication) context.getApplicationContext();
    }

}
