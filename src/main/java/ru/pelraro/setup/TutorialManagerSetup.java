/*
 * Provides the TutorialManager service keyed by its own class, created on the application context
 * rather than on the Application object.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.ui.fragments.tutorial.TutorialManager;

public class TutorialManagerSetup extends LazyServiceSetup {
    @Override
    public Object createService(MailApplication application) {
        return createTutorialManager(application);
    }

    protected TutorialManagerSetup() {
        super(TutorialManager.class);
    }

    public TutorialManager createTutorialManager(MailApplication application) {
        return new TutorialManager(application.getApplicationContext());
    }
}
