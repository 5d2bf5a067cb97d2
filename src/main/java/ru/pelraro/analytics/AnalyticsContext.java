/*
 * Wraps a null base context, so any call that ContextWrapper forwards to its base throws
 * NullPointerException.
 */
package ru.pelraro.analytics;

import android.content.ContextWrapper;

/**
 * Placeholder context for analytics calls made when no real context is at hand (a detached
 * fragment, for instance); callers skip sending when they see it.
 */
public class AnalyticsContext extends ContextWrapper {

    public AnalyticsContext() {
        super(null);
    }
}
