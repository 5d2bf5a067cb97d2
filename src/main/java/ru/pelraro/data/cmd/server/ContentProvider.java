/*
 * Maps a sync authority string to a provider whose getJob builds the job for one sync run.
 * obtainProvider returns a new anonymous provider on each call. The offline job receives the
 * extras, while the local push job ignores them.
 */
package ru.pelraro.data.cmd.server;

import android.os.Bundle;

import ru.pelraro.logic.sync.OfflineSyncJob;
import ru.pelraro.logic.sync.PollLocalPushesJob;
import ru.pelraro.util.scheduling.Job;

/**
 * The sync authorities the app schedules work for, each with the job that does its sync: offline
 * changes of an account ("com.my.mailbox.offline") and the local push check
 * ("com.my.mail.local_pushes").
 */
public abstract class ContentProvider {

    private static final String OFFLINE = "com.my.mailbox.offline";
    private static final String LOCAL_PUSHES = "com.my.mail.local_pushes";

    /**
     * @throws IllegalArgumentException for an authority the app has no sync for
     */
    public static ContentProvider obtainProvider(String authority) {
        // The match is exact and case-sensitive; a null authority matches neither branch and
        // reaches the exception.
        if (OFFLINE.equals(authority)) {
            return new ContentProvider() {
                @Override
                public Job getJob(Bundle extras) {
                    return new OfflineSyncJob(extras);
                }
            };
        } else if (LOCAL_PUSHES.equals(authority)) {
            return new ContentProvider() {
                @Override
                public Job getJob(Bundle extras) {
                    return new PollLocalPushesJob();
                }
            };
        }
        // The message includes the authority it was given, or the text null.
        throw new IllegalArgumentException("No sync for authority " + authority);
    }

    public abstract Job getJob(Bundle extras);
}
