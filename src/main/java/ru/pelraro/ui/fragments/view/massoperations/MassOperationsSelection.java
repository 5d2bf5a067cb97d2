/*
 * Carries toolbar flags and the mass-operation settings taken from a configuration. apply asks the
 * subclass for an applier, which fills the package-visible config and integers fields, so
 * getConfig and getColors return null until apply runs. The alternate and disabled flags are
 * separate from apply and default to false, and every setter returns this for chaining.
 */
package ru.pelraro.ui.fragments.view.massoperations;

import android.support.annotation.NonNull;

import ru.pelraro.config.Configuration;

public abstract class MassOperationsSelection {

    private boolean alternate;
    private boolean disabled;
    Configuration.MutableIntegers integers;
    Configuration.MassOperationConfig config;

    public MassOperationsSelection setAlternate(boolean alternate) {
        this.alternate = alternate;
        return this;
    }

    public MassOperationsSelection apply(@NonNull Configuration configuration,
                                         boolean securePopUp) {
        // securePopUp reaches the applier as its secureTab flag.
        createApplier(configuration).apply(configuration, securePopUp);
        return this;
    }

    public MassOperationsSelection setDisabled(boolean disabled) {
        this.disabled = disabled;
        return this;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isAlternate() {
        return alternate;
    }

    public Configuration.MutableIntegers getColors() {
        return integers;
    }

    public Configuration.MassOperationConfig getConfig() {
        return config;
    }

    protected abstract ConfigurationApplier createApplier(Configuration config);

    protected interface ConfigurationApplier {
        void apply(Configuration configuration, boolean secureTab);
    }
    
}
