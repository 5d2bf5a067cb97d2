/*
 * Has no layout of its own: onCreate starts the start screen and finishes in the same call.
 */
package ru.pelraro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ru.pelraro.mailapp.SplashScreenActivity;

/**
 * Started with CLEAR_TASK and NEW_TASK to restart the app in an empty task: it opens the start
 * screen, which routes to login or the mailbox, and goes away.
 */
public class ClearTaskActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent start = new Intent(this, SplashScreenActivity.class);
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(start);
        // Finishing right away removes this activity, so back from the start screen never returns
        // here.
        finish();
    }
}
