/*
 * Broadcast receiver that logs each intent it receives and asks DateFormatter to refresh its time
 * zone, without reading the intent's contents.
 */
package ru.pelraro.util.timezone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.pelraro.util.DateFormatter;
import ru.pelraro.util.log.Log;

public class TimeZoneChangedReceiver extends BroadcastReceiver {

    private static final Log log = Log.getLog(TimeZoneChangedReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        log.d("TimeZoneChanged");
        DateFormatter.updateTimeZone();
    }
}
