/*
 * Carries a URL string and asks the navigation callback to open it in Chrome tabs when performed.
 */
package ru.pelraro.logic.navigation.segues;

import android.support.annotation.NonNull;

import ru.pelraro.logic.navigation.Segue;
import ru.pelraro.logic.navigation.NavigationCallback;

public class UrlAction implements Segue {
    @NonNull
    private final String url;

    public UrlAction(@NonNull String url) {
        this.url = url;
    }

    @Override
    public void perform(@NonNull NavigationCallback executor) {
        executor.openInChromeTabs(url);
    }
}
