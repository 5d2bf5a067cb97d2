/*
 * Report listener that discards every field-restore report it receives.
 */
package ru.pelraro.config;

import ru.pelraro.mailapp.RestoreListener;

public class NoOpConfigParsingErrorReporter implements RestoreListener {

    @Override
    public void onRestoreRequested(String fullyQualifiedName, String configName, String reason) {

    }
}
