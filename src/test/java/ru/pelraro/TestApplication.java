package ru.pelraro;

import android.app.Application;

import ru.pelraro.network.MessageCallback;
import ru.pelraro.network.NetworkServiceProvider;
import ru.pelraro.network.service.HttpUrlConnectionService;
import ru.pelraro.utils.Locator;

/**
 * The application of tests that send requests while MailApplication and its set-up steps are still out of
 * the build: it holds a Locator with the network services that commands look up.
 */
public class TestApplication extends Application implements Locator.LocatorListener {

    private final Locator mLocator = new Locator();

    @Override
    public void onCreate() {
        super.onCreate();
        mLocator.register(NetworkServiceProvider.class, HttpUrlConnectionService::new);
        mLocator.register(MessageCallback.class, (id, header) -> { });
    }

    @Override
    public Locator getLocator() {
        return mLocator;
    }
}
