/*
 * Supplies a JobDispatcherCompat built from a JobSchedulerFactory and a flag for whether the
 * Google Play services package is installed with a high enough version code.
 */
package ru.pelraro.setup;

import android.content.Context;
import android.content.pm.PackageInfo;

import ru.pelraro.MailApplication;
import ru.pelraro.util.scheduling.JobDispatcherCompat;
import ru.pelraro.util.scheduling.JobDispatcher;
import ru.pelraro.util.scheduling.JobSchedulerFactory;
import ru.pelraro.utils.safeutils.PackageSafeUtils;

public class SetUpSyncScheduler extends LazyServiceSetup {

    @Override
    public Object createService(MailApplication application) {
        return createJobScheduler(application);
    }

    protected SetUpSyncScheduler() {
        super(JobDispatcher.class);
    }

    public JobDispatcher createJobScheduler(final MailApplication application) {
        return new JobDispatcherCompat(new JobSchedulerFactory(application), isPlayServicesAvailable(application));
    }

    private boolean isPlayServicesAvailable(Context context) {
        // A missing package becomes null through withDefault, so the check returns false instead
        // of throwing.
        final PackageInfo packageInfo = PackageSafeUtils.from(context).getPackageInfo("com.google.android.gms", 0).withDefault(null).get();
        // The version code is compared against 9452000: 9451999 gives false, while 9452000 gives
        // true.
        return packageInfo != null && packageInfo.versionCode >= 9452000;
    }
}
