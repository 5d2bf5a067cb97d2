/*
 * Carries a prepared Intent and hands it to the navigation callback's launch method when
 * performed.
 */
package ru.pelraro.logic.navigation.segues;

import android.content.Intent;
import android.support.annotation.NonNull;

import ru.pelraro.logic.navigation.Segue;
import ru.pelraro.logic.navigation.NavigationCallback;

public class IntentAction implements Segue {
    @NonNull
    private final Intent intent;

    public IntentAction(@NonNull Intent intent) {
        this.intent = intent;
    }

    @Override
    public void perform(@NonNull NavigationCallback executor) {
        executor.launch(intent);
    }
}
