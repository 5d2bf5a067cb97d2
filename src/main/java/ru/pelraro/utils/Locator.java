/*
 * The lock on each instance covers both maps, so a class is held either as a built service or as a
 * pending factory, never both: register drops any factory, registerLazy drops any built service,
 * and locate moves a factory's product into the service map.
 */
package ru.pelraro.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The application's registry of services, keyed by the class they are looked up with. Set-up steps
 * register each service (or a factory that builds it on first lookup); everything else locates it
 * through the application context.
 */
@LogConfig(logLevel = Level.D, logTag = "Locator")
public class Locator {

    private static final Log LOG = Log.getLog(Locator.class);

    private final Map<Class<?>, Object> mServices = new HashMap<>();
    private final Map<Class<?>, ServiceFactory<?>> mFactories = new HashMap<>();

    /**
     * The locator of the application that the context belongs to.
     */
    public static Locator from(Context context) {
        // Throws ClassCastException if the application object does not implement LocatorListener.
        return ((LocatorListener) context.getApplicationContext()).getLocator();
    }

    public static <T> T locate(Context context, Class<T> serviceClass) {
        return from(context).locate(serviceClass);
    }

    public synchronized <T> void register(Class<T> serviceClass, T service) {
        LOG.v("register " + serviceClass.getName());
        mFactories.remove(serviceClass);
        // Registering null stores null, and a later locate then throws because no factory is left.
        mServices.put(serviceClass, serviceClass.cast(service));
    }

    /**
     * The factory runs once, on the first lookup of the class.
     */
    public synchronized <T> void registerLazy(Class<T> serviceClass, ServiceFactory<T> factory) {
        LOG.v("register lazy " + serviceClass.getName());
        mServices.remove(serviceClass);
        mFactories.put(serviceClass, factory);
    }

    /**
     * @throws IllegalStateException if nothing is registered under the class
     */
    public synchronized <T> T locate(Class<T> serviceClass) {
        Object service = mServices.get(serviceClass);
        if (service == null) {
            // The factory is taken out before it runs, so even if create throws or returns null it
            // is not run again and the next lookup throws.
            ServiceFactory<?> factory = mFactories.remove(serviceClass);
            if (factory == null) {
                throw new IllegalStateException("No service registered for " + serviceClass.getName());
            }
            // create runs under the lock, so concurrent lookups wait for it; Java locks are
            // reentrant, so it may locate other services from this locator.
            service = factory.create();
            mServices.put(serviceClass, service);
        }
        return serviceClass.cast(service);
    }

    /**
     * Builds a lazily registered service.
     */
    public interface ServiceFactory<T> {
        T create();
    }

    /**
     * Implemented by the application object, which holds the one Locator.
     */
    public interface LocatorListener {
        Locator getLocator();
    }
}
