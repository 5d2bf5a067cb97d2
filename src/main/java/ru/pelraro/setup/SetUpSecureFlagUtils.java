/*
 * Supplies a new SecureFlagUtils, which takes no arguments, through the LazyServiceSetup base
 * constructed with SecureFlagUtils.class.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.SecureFlagUtils;

public class SetUpSecureFlagUtils extends LazyServiceSetup {

    @Override
    public Object createService(MailApplication application) {
        return createSecureFlagUtils(application);
    }

    SetUpSecureFlagUtils() {
        super(SecureFlagUtils.class);
    }

    public SecureFlagUtils createSecureFlagUtils(MailApplication application) {
        return new SecureFlagUtils();
    }
}
