/*
 * Supplies the app-update service: the constructor keys it by BaseAppUpdateManager, and
 * createService returns a MailAppUpdateManager built on the application context rather than on the
 * Application itself.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.appupdates.BaseAppUpdateManager;
import ru.pelraro.logic.appupdates.MailAppUpdateManager;

public class AppUpdateManagerSetup extends ServiceSetup {
    @Override
    public void setUp(MailApplication application) {
        super.setUp(application);
    }

    @Override
    public Object createService(MailApplication application) {
        return createAppUpdateManager(application);
    }

    protected AppUpdateManagerSetup() {
        super(BaseAppUpdateManager.class);
    }

    public BaseAppUpdateManager createAppUpdateManager(MailApplication application) {
        return new MailAppUpdateManager(application.getApplicationContext());
    }
}
