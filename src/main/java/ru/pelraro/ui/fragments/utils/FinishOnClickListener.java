/*
 * Click listener that finishes the activity it was given, whichever view was clicked.
 */
package ru.pelraro.ui.fragments.utils;

import android.app.Activity;
import android.view.View;

public class FinishOnClickListener implements View.OnClickListener {

    private final Activity activity;

    public FinishOnClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
