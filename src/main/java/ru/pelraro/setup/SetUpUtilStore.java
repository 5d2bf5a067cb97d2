/*
 * Supplies a new TransitionUtils through the LazyServiceSetup base constructed with
 * TransitionProvider.class. The application argument is not used.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.TransitionProvider;
import ru.pelraro.util.TransitionUtils;

public class SetUpUtilStore extends LazyServiceSetup {

    @Override
    public Object createService(MailApplication application) {
        return createTransitionUtils(application);
    }

    public SetUpUtilStore() {
        super(TransitionProvider.class);
    }

    public TransitionUtils createTransitionUtils(MailApplication application) {
        return new TransitionUtils();
    }
}
