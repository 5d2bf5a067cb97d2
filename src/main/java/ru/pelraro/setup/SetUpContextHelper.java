/*
 * Supplies a FeatureTogglesImpl built on the application context through the LazyServiceSetup
 * base. The base is constructed with the FeatureToggles interface, not the implementation class.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.FeatureToggles;
import ru.pelraro.util.FeatureTogglesImpl;

class SetUpContextHelper extends LazyServiceSetup {

    @Override
    public Object createService(MailApplication application) {
        return createFeatureToggles(application);
    }

    protected SetUpContextHelper() {
        super(FeatureToggles.class);
    }

    public FeatureToggles createFeatureToggles(MailApplication application) {
        return new FeatureTogglesImpl(application.getApplicationContext());
    }
}
