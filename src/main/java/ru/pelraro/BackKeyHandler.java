/*
 * Routes back-key events: after a key-down is recorded, the next back event passes through once
 * unconsumed; any other back event calls the activity's onBackPressed and is consumed.
 */
package ru.pelraro;

import android.app.Activity;
import android.view.KeyEvent;

public class BackKeyHandler {

    private boolean backKeyDown;

    public boolean handleBackKey(KeyEvent event, Activity activity) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (!backKeyDown) {
                activity.onBackPressed();
                return true;
            } else {
                // Clearing the flag lets only one following event through.
                backKeyDown = false;
                return false;
            }
        } else {
            return false;
        }
    }

    public void onBackKeyDown(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            backKeyDown = true;
        }
    }

}
