/*
 * Supplies the config layer with storage and string lookup bound to one Context. Persistent plate
 * storage is backed by shared preferences and session storage by memory. Every getter builds a new
 * object, so two calls with the same names return separate instances. The static from looks up
 * whatever ConfigProvider the Locator holds rather than building a factory.
 */
package ru.pelraro.logic.plates;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.config.ConfigProvider;
import ru.pelraro.config.ConfigurationStorage;
import ru.pelraro.config.ConfigurationStorageImpl;
import ru.pelraro.config.StringResourceResolver;
import ru.pelraro.utils.Locator;

public class PlateFactory implements ConfigProvider {

	private final Context context;

    /**
     * Resolves string ids through the enclosing factory's Context.
     */
    private class ResourceStringProvider implements StringResourceResolver {

        @Override
        public String getString(int resourceId) {
            return context.getResources().getString(resourceId);
        }
    }
   
	public PlateFactory(Context context) {
		this.context = context;
	}

	@NonNull
	@Override
	public PlateStorage getPlateStorage(String profileName, String name) {
		return new PlateStorage.SharedPrefsStorage(profileName, name, context);
	}

	@NonNull
	@Override
	public PlateStorage getSessionPlateStorage(String profileName, String name) {
		return new PlateStorage.MemoryStorage(profileName, name);
	}

    @NonNull
    @Override
    public ConfigurationStorage getConfigurationStorage() {
        return new ConfigurationStorageImpl(context);
    }

    @NonNull
    @Override
    public StringResourceResolver getResourceProvider() {
        return new ResourceStringProvider();
    }

    public static ConfigProvider from(Context context) {
		return Locator.from(context).locate(ConfigProvider.class);
	}
}
