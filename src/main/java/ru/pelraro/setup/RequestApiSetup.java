/*
 * Registers under RequestApi whatever createServerApi returns, here a CookieSanitizeManager built
 * on the application.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.navigation.CookieSanitizeManager;
import ru.pelraro.serverapi.RequestApi;

class RequestApiSetup extends ServiceSetup {
    @Override
    public Object createService(MailApplication application) {
        return createServerApi(application);
    }

    protected RequestApiSetup() {
        super(RequestApi.class);
    }

    /**
     * Public and separate from createService, so a subclass can return another RequestApi while
     * the key stays the same.
     */
    public RequestApi createServerApi(MailApplication application) {
        return new CookieSanitizeManager(application);
    }

}
