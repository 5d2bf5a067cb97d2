/*
 * Stores helper state through the HelpersRepository bound to the context, always for the main
 * profile of the common data manager.
 */
package ru.pelraro.config;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.helpers.HelperState;
import ru.pelraro.logic.helpers.HelperStateChange;
import ru.pelraro.logic.helpers.HelpersRepository;

public class ConfigurationStorageImpl implements ConfigurationStorage {

    private final Context context;

    public ConfigurationStorageImpl(Context context) {
        this.context = context;
    }

    @Override
    public HelperState loadHelper(int helperId) {
        return HelpersRepository.fromContext(context).getHelperState(getDataManager(), helperId);
    }

    @Override
    public void saveHelper(HelperStateChange change) {
        HelpersRepository.fromContext(context).updateHelper(getDataManager(), change);

    }

    /**
     * Looked up on every call rather than cached, so each load and save uses whichever profile is
     * the main one at that moment.
     */
    private MailboxContext getDataManager() {
        return CommonDataManager.getInstance(context).getMainProfile();
    }
}
