package ru.pelraro;

import ru.pelraro.analytics.AnalyticsProvider;
import ru.pelraro.auth.AccountProvider;
import ru.pelraro.utils.Locator;

/**
 * Groups the analytics, account and locator-listener contracts that the application object
 * provides.
 */
public interface MailComponent extends AnalyticsProvider, AccountProvider, Locator.LocatorListener {
}
