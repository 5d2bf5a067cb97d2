/*
 * Supplies a SoundAppReporter built from the application, its SessionTracker and its SoundService,
 * registered through the ServiceSetup base keyed by AppReporter.class. SetUpRegistry returns this
 * step from createSyncSchedulerSetUp.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.reporter.AppReporter;
import ru.pelraro.util.reporter.SoundAppReporter;
import ru.pelraro.util.sound.SoundService;
import ru.pelraro.utils.session.SessionTracker;

public class SetUpReporter extends ServiceSetup {

    @Override
    public void setUp(MailApplication application) {
        super.setUp(application);
    }


    @Override
    public Object createService(MailApplication application) {
        return createReporter(application);
    }

    public SetUpReporter() {
        super(AppReporter.class);
    }

    public AppReporter createReporter(MailApplication application) {
        return new SoundAppReporter(application, SessionTracker.getInstance(application), SoundService.fromContext(application));
    }

}
