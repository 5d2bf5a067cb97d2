/*
 * Calls the application's updatePushTransport on a background thread.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;

public class PushTransportUpdateSetup extends AsyncSetupStep {
    @Override
    public void runSetup(MailApplication application) {
        application.updatePushTransport();
    }
}
