/*
 * Load handler that stops the config-loading trace on every outcome (success, error or
 * cancellation) and, only on success, then hands the configuration to applyConfiguration.
 */
package ru.pelraro.config;

import ru.pelraro.ui.fragments.mailbox.PerformanceMonitor;

abstract class StoppingConfigurationCallback extends ConfigurationLoadHandler {
    private final PerformanceMonitor progress;

    StoppingConfigurationCallback(PerformanceMonitor progress) {
        this.progress = progress;
    }

    @Override
    public void onConfigurationLoaded(Configuration config) {
        progress.getConfigLoadingTrace().stop();
        applyConfiguration(config);
    }

    @Override
    public void onError(Exception e) {
        progress.getConfigLoadingTrace().stop();
    }

    @Override
    public void onCancelled() {
        progress.getConfigLoadingTrace().stop();
    }

    abstract void applyConfiguration(Configuration config);
}
