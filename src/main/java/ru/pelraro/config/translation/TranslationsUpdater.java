/*
 * Keeps app string resources in line with server translations, refreshing about once a day. update
 * reads cached translations from disk; if none arrive or the last request is over a day old, it
 * asks the network source, and on success writes the result to disk, saves the request time in
 * default shared preferences and loads the entries into MailResources. Otherwise the disk copy is
 * applied at once.
 */
package ru.pelraro.config.translation;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.FailOnErrorObserver;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.cache.MailResources;
import ru.pelraro.data.cache.ResourceEntryLoader;
import ru.pelraro.mailbox.cmd.Dispatchers;

public class TranslationsUpdater {

    private static final long UPDATE_INTERVAL = TimeUnit.DAYS.toMillis(1);

    private final RequestArbiter requestArbiter;
    private Context context;
    private TranslationsSource diskSource;
    private TranslationsSource networkSource;

    public TranslationsUpdater(Context context, TranslationsSource diskSource, TranslationsSource networkSource) {
        this.context = context;
        requestArbiter = RequestArbiter.getInstance(context);
        this.diskSource = diskSource;
        this.networkSource = networkSource;
    }

    public void update() {
        Translations translations = loadFromDisk();
        if (isOutdated(translations)) {
            requestTranslations();
        } else {
            applyTranslations(translations);
        }
    }

    @Nullable
    private Translations loadFromDisk() {
        try {
            // Waits at most one second; a timeout or failure returns null, which counts as
            // outdated.
            return diskSource.createLoadCommand().execute(requestArbiter).get(1, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            //ignore
        }
        return null;
    }

    private boolean isOutdated(Translations translations) {
        // Example: with no saved time, -1 plus 86,400,000 ms is below the current time, so the
        // first run requests; a request saved at noon stays fresh until noon next day.
        return translations == null || getLastRequestTime() + UPDATE_INTERVAL < System.currentTimeMillis();
    }

    private void requestTranslations() {
        networkSource.createLoadCommand().execute(requestArbiter)
                     .observe(Dispatchers.directExecutor(), new FailOnErrorObserver() {
                          @Override
                          public void onDone(Object result) {
                              handleTranslations((Translations) result);
                          }

                          public void handleTranslations(Translations result) {
                              if (result != null) {
                                  // The disk write is not awaited, and the time is saved only when
                                  // translations arrive, so a failed fetch is retried on the next
                                  // update.
                                  diskSource.createWriteCommand(result).execute(requestArbiter);
                                  saveLastRequestTime();
                                  applyTranslations(result);
                              }
                          }
                     });
    }

    private void applyTranslations(Translations translations) {
        MailResources resources = ((MailApplication) context.getApplicationContext()).getResources();
        new ResourceEntryLoader(resources, false)
                .loadEntries(translations.getEntries());
    }


    private long getLastRequestTime() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong("last_trans_request", -1L);
    }

    private void saveLastRequestTime() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putLong("last_trans_request", System.currentTimeMillis()).apply();
    }

}
