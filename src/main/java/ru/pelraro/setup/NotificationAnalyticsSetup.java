/*
 * Maps NotificationAnalyticsManager to a NotificationAnalyticsManagerImpl, constructed with the
 * application only when the manager is first looked up.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.analytics.NotificationAnalyticsManager;
import ru.pelraro.logic.analytics.NotificationAnalyticsManagerImpl;

/**
 * Lazily registers the notification analytics manager.
 */
class NotificationAnalyticsSetup extends LazyServiceSetup {

    @Override
    public Object createService(MailApplication application) {
        return new NotificationAnalyticsManagerImpl(application);
    }

    protected NotificationAnalyticsSetup() {
        super(NotificationAnalyticsManager.class);
    }
}
