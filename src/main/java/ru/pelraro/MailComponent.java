/*
 * Bundles the analytics-logger, account and locator-listener contracts into one type the
 * application implements.
 */
package ru.pelraro;

import ru.pelraro.analytics.AnalyticsLoggerProvider;
import ru.pelraro.auth.AccountProvider;
import ru.pelraro.utils.Locator;

public interface MailComponent extends AnalyticsLoggerProvider, AccountProvider, Locator.LocatorListener {
}
