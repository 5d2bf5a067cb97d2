/*
 * Abstract source of the current configuration, with a static lookup that returns the instance
 * registered in the context's Locator.
 */
package ru.pelraro.config;

import android.content.Context;

import ru.pelraro.utils.Locator;

public abstract class ConfigurationProvider {

    public static ConfigurationProvider getProvider(Context context) {
        return Locator.from(context).locate(ConfigurationProvider.class);
    }

    public abstract Configuration getConfiguration();
}
