/*
 * Schedules or cancels a periodic local push check, based on the configured fetch period in
 * seconds. A positive period queues a periodic check with that period. A period of zero or below
 * queues a job command instead, which the log reports as a cancel.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.os.Bundle;

import ru.pelraro.config.Configuration;
import ru.pelraro.data.cmd.server.LocalPushJobCommand;
import ru.pelraro.data.cmd.server.PeriodicPushCheckCommand;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.util.log.Log;

public class LocalPushScheduleCommand extends MailboxCommand {

    private static final Log log = Log.getLog(LocalPushScheduleCommand.class);

    public LocalPushScheduleCommand(Context context, Configuration configuration) {
        // The parameter is replaced by the application context before it is handed to the queued
        // commands.
        context = context.getApplicationContext();
        int frequency = configuration.getLocalPushedFetchPeriodSeconds();
        scheduleLocalPushCheck(context, frequency);
    }

    private void scheduleLocalPushCheck(Context context, int frequency) {
        // For example, 900 queues a check every 900 seconds, while 0 or -1 takes the cancel
        // branch.
        if (frequency > 0) {
            log.i("Scheduling local push check every " + frequency + " seconds");
            PeriodicPushCheckCommand.SyncRequestParams params = new PeriodicPushCheckCommand.SyncRequestParams(
                    null, "com.my.mail.local_pushes", new Bundle(), frequency, true);
            PeriodicPushCheckCommand pushCommand = new PeriodicPushCheckCommand(context, params);
            addCommand(pushCommand);
        } else {
            log.i("Cancelling local push check");
            LocalPushJobCommand jobCommand = new LocalPushJobCommand(context);
            addCommand(jobCommand);
        }
    }
}
