/*
 * Fixes the ReturnParams for the service chooser: its identifier and interrupted-auth title and
 * text, with full-screen mode left to the caller.
 */
package ru.pelraro.logic.navigation.restoreauth;

import com.my.mail.R;

public final class ServiceChooserParams extends ReturnParams {

    public ServiceChooserParams(boolean fullScreenMode) {
        super("ServiceChooser", R.string.auth_interrupted_title, R.string.auth_interrupted_text,
                fullScreenMode);
    }
}
