/*
 * Carries a message string and passes it to the callback's sendReport when performed;
 * SchemeResolver uses it for its no-app error.
 */
package ru.pelraro.logic.navigation.segues;

import android.support.annotation.NonNull;

import ru.pelraro.logic.navigation.Segue;
import ru.pelraro.logic.navigation.NavigationCallback;

public class TextAction implements Segue {
    public final String text;

    public TextAction(String text) {
        this.text = text;
    }

    @Override
    public void perform(@NonNull NavigationCallback executor) {
        executor.sendReport(text);
    }
}
