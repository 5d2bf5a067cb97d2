/*
 * Subclasses receive a BatteryState for each matching broadcast, not only when the state changes.
 * Repeated ACTION_BATTERY_CHANGED broadcasts therefore give repeated calls with the same value,
 * and any other action is ignored.
 */
package ru.pelraro.logic.prefetch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns battery broadcasts into a BatteryState: LOW after a low-battery broadcast or below twenty
 * percent of charge, HIGH otherwise.
 */
public abstract class BatteryStateReceiver extends BroadcastReceiver {

    public enum BatteryState {
        LOW,
        HIGH
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BATTERY_LOW.equals(action)) {
            onBatteryStateChanged(BatteryState.LOW);
        } else if (Intent.ACTION_BATTERY_OKAY.equals(action)) {
            onBatteryStateChanged(BatteryState.HIGH);
        } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            int level = intent.getIntExtra("level", -1);
            int scale = intent.getIntExtra("scale", -1);
            // Missing extras give -1/-1, which reads as a full battery.
            float batteryPct = level / (float) scale;
            // Example: level 15 of scale 100 gives 0.15, below 0.2, so LOW. Exactly 20 of 100 is
            // HIGH.
            onBatteryStateChanged(batteryPct < 0.2f ? BatteryState.LOW : BatteryState.HIGH);
        }
    }

    protected abstract void onBatteryStateChanged(BatteryState state);
}
