/*
 * No UserDataPrefs is built during start-up; LazyServiceSetup calls createService, with the
 * application as context, only when UserDataPrefs is first looked up.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.content.UserDataPrefs;

/**
 * Lazily registers the user data preferences.
 */
class CommonUtilsSetup extends LazyServiceSetup {

    @Override
    public Object createService(MailApplication application) {
        return new UserDataPrefs(application);
    }

    protected CommonUtilsSetup() {
        super(UserDataPrefs.class);
    }
}
