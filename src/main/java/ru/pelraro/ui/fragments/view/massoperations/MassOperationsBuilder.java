/*
 * Selection that takes no folder and always uses the default mass-operation settings: the secure
 * or plain default operations, chosen by the secure flag, and the default integers.
 */
package ru.pelraro.ui.fragments.view.massoperations;

import ru.pelraro.config.Configuration;

public class MassOperationsBuilder extends MassOperationsSelection {

    @Override
    protected ConfigurationApplier createApplier(Configuration config) {
        return new DefaultApplier();
    }

    private class DefaultApplier implements ConfigurationApplier {

        @Override
        public void apply(Configuration configuration, boolean secureTab) {
            config = secureTab ? configuration.getDefaultSecureMassOperations() : configuration.getDefaultMassOperations();
            integers = configuration.getDefaultMassOperationIntegers();
        }
    }

}
