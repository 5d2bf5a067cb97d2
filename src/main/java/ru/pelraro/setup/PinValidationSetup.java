/*
 * Hands ServiceSetup the PinValidationService key with a new service built on the application.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.pin.PinValidationService;

/**
 * Registers the pin validation service; the lifecycle step locates it.
 */
class PinValidationSetup extends ServiceSetup {

    @Override
    public Object createService(MailApplication application) {
        return new PinValidationService(application);
    }

    protected PinValidationSetup() {
        super(PinValidationService.class);
    }
}
