/*
 * Supplies LazyServiceSetup with the SoundService key and a factory that builds the service on the
 * application.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.sound.SoundService;

/**
 * Lazily registers the sound service.
 */
class SoundSetup extends LazyServiceSetup {

    @Override
    public Object createService(MailApplication application) {
        return new SoundService(application);
    }

    protected SoundSetup() {
        super(SoundService.class);
    }
}
