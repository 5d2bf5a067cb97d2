/*
 * Provides the ViewModelFactory service: the constructor passes that class as the key, and
 * createService returns a new WebViewClientFactoryImpl whose type arguments the diamond infers
 * from the ViewModelFactory return type.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.ui.fragments.mailbox.ViewModelFactory;
import ru.pelraro.ui.fragments.mailbox.WebViewClientFactoryImpl;

public class WebViewClientFactorySetup extends ServiceSetup {

    @Override
    public void setUp(MailApplication application) {
        super.setUp(application);
    }

    @Override
    public Object createService(MailApplication application) {
        return createWebViewClientFactory(application);
    }

    protected WebViewClientFactorySetup() {
        super(ViewModelFactory.class);
    }

    public ViewModelFactory createWebViewClientFactory(MailApplication application) {
        return new WebViewClientFactoryImpl<>();
    }
}
