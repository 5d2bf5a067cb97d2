package ru.pelraro.logic.content.impl;

import java.util.List;

import ru.pelraro.data.cmd.server.FolderListValidator;
import ru.pelraro.data.entities.MailBoxFolder;

/**
 * Tells when to stop: on an empty or invalid folder list, or after 20 calls in a row.
 * The call counter is reset whenever a stop is reported.
 */
class BatchThrottle {

    private int counter;

    public boolean shouldStop(List<MailBoxFolder> folders) {
        boolean shouldStop = folders.size() == 0
                || !new FolderListValidator(folders).isValid()
                || isLimitReached();

        if (shouldStop) {
            reset();
        }

        // Increments after a reset too, so the counter restarts at 1, and the limit trips on the
        // 21st call.
        counter++;
        return shouldStop;
    }

    private void reset() {
        counter = 0;
    }

    private boolean isLimitReached() {
        return counter >= 20;
    }
}
