/*
 * Installs a JVM-wide default CookieManager with ACCEPT_NONE, so code using the default
 * CookieHandler stores no cookies.
 */
package ru.pelraro.setup;

import java.net.CookieManager;
import java.net.CookiePolicy;

import ru.pelraro.MailApplication;

public class CookieSetup implements SetUpStep {
    @Override
    public void setUp(MailApplication application) {
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_NONE);
        CookieManager.setDefault(cookieManager);
    }
}
