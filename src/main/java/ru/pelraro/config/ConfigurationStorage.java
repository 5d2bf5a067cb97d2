/*
 * Contract for loading a helper's state by id and saving a change to a helper's state.
 */
package ru.pelraro.config;

import ru.pelraro.logic.helpers.HelperState;
import ru.pelraro.logic.helpers.HelperStateChange;

public interface ConfigurationStorage {

    HelperState loadHelper(int helperId);

    void saveHelper(HelperStateChange change);
}
