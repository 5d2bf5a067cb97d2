/*
 * Finds the app's sync adapter services in the manifest and reads each one's content authority
 * from its sync-adapter XML. For every account it then checks Robolectric's ShadowContentResolver
 * status for that account and authority. A status with requested syncs, or with automatic sync on
 * and not yet run, leads to sync(). sync() creates the service, binds it as ISyncAdapter, starts
 * the sync as the system uid and waits for onFinished through Screens.waitFor. AUTO_SYNCED is the
 * only state kept between calls.
 */
package ru.pelraro;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Process;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.xmlpull.v1.XmlPullParser;

/**
 * Runs in tests the syncs the app asked the system for, which Robolectric records but does not run: a sync requested
 * (ContentResolver.requestSync), and the one the system asks for itself when an authority's automatic sync is turned
 * on for an account. For each sync adapter of the manifest (a service answering android.content.SyncAdapter, its
 * authority in its meta-data) and each account with such a sync of that authority, the service is bound and the
 * sync started as the system's sync manager does, and its end awaited.
 */
public final class RequestedSyncs {

    private static final String SYNC_ADAPTER = "android.content.SyncAdapter";
    /**
     * The automatic syncs turned on that have had their first sync (Robolectric makes new statuses for each test).
     */
    private static final Set<ShadowContentResolver.Status> AUTO_SYNCED = Collections.newSetFromMap(new WeakHashMap<>());

    private RequestedSyncs() {
    }

    /**
     * Runs every requested sync once; returns how many ran.
     */
    public static int runPending(Context context) throws Exception {
        int run = 0;
        for (ResolveInfo adapter : context.getPackageManager().queryIntentServices(
                new Intent(SYNC_ADAPTER).setPackage(context.getPackageName()), PackageManager.GET_META_DATA)) {
            String authority = authority(context, adapter.serviceInfo);
            for (Account account : AccountManager.get(context).getAccounts()) {
                ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, authority);
                // Pending requests, however many, make one run: syncRequests 3 still gives one
                // sync. While requests are pending, add() is not reached, so an automatic sync is
                // not marked as done and a later call runs it again.
                if (status != null && (status.syncRequests > 0 || status.syncAutomatically && AUTO_SYNCED.add(status))) {
                    // Cleared before the run, so a request made during the sync counts for the
                    // next call.
                    status.syncRequests = 0;
                    // The extras of the last request, or an empty bundle where none were given.
                    sync(adapter.serviceInfo, account, authority, status.syncExtras == null ? new Bundle() : status.syncExtras);
                    run++;
                }
            }
        }
        return run;
    }

    private static String authority(Context context, ServiceInfo service) throws Exception {
        // The meta-data named android.content.SyncAdapter holds the id of the XML resource.
        try (XmlResourceParser xml = context.getResources().getXml(service.metaData.getInt(SYNC_ADAPTER))) {
            while (xml.next() != XmlPullParser.START_TAG) {
                // up to the sync-adapter element
            }
            return xml.getAttributeValue("http://schemas.android.com/apk/res/android", "contentAuthority");
        }
    }

    private static void sync(ServiceInfo info, Account account, String authority, Bundle extras) throws Exception {
        Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class)).create().get();
        // The service's binder, seen through the ISyncAdapter interface as the sync manager uses
        // it.
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(new Intent(SYNC_ADAPTER)));
        CountDownLatch finished = new CountDownLatch(1);
        // A sync adapter takes its syncs from the system alone.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished.countDown();
            }
        }, authority, account, extras);
        // The calling uid is put back as soon as startSync returns; the sync's end is then awaited
        // through Screens.waitFor, up to its 30 second timeout.
        ShadowBinder.reset();
        // The adapter syncs on a thread of its own, whose commands may post to the main looper.
        Screens.waitFor(() -> finished.getCount() == 0);
    }
}
