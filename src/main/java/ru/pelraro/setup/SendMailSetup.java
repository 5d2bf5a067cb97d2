/*
 * Registers a fresh StatusProgressHolder under its own class at start-up, one shared instance for
 * every caller that locates it.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.content.StatusProgressHolder;

/**
 * Registers the holder of the sending progress that the snackbar shows.
 */
class SendMailSetup extends ServiceSetup {

    @Override
    public Object createService(MailApplication application) {
        return new StatusProgressHolder();
    }

    protected SendMailSetup() {
        super(StatusProgressHolder.class);
    }
}
