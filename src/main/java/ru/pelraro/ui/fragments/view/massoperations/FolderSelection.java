/*
 * Selection for one folder whose settings depend on whether the folder's id is in the
 * configuration's special folder id list. If it is, the special folder operations and integers are
 * used; otherwise the plain folder ones are. Each set has a secure variant, picked by the secure
 * flag.
 */
package ru.pelraro.ui.fragments.view.massoperations;

import android.support.annotation.NonNull;

import ru.pelraro.config.Configuration;
import ru.pelraro.data.entities.MailBoxFolder;

public class FolderSelection extends MassOperationsSelection {

    public static FolderSelection of(@NonNull MailBoxFolder folder) {
        return new FolderSelection(folder);
    }

    private final MailBoxFolder folder;

    private FolderSelection(@NonNull MailBoxFolder folder) {
        this.folder = folder;
    }

    @Override
    protected ConfigurationApplier createApplier(Configuration config) {
        // The applier is chosen again on every apply, from the configuration passed in.
        return config.getMassOperationsSpecialFolderIds().contains(folder.getId()) ? new ContainedApplier() : new DefaultApplier();
    }

    private class DefaultApplier implements ConfigurationApplier {

        @Override
        public void apply(Configuration configuration, boolean secureTab) {
            // The inner appliers write the enclosing selection's config and integers fields
            // directly; the secure flag chooses only the operations, and the integers are the same
            // either way.
            config = secureTab ? configuration.getFolderSecureMassOperations() : configuration.getFolderMassOperations();
            integers = configuration.getFolderMassOperationIntegers();
        }
    }
    
    private class ContainedApplier implements ConfigurationApplier {

        @Override
        public void apply(Configuration configuration, boolean secureTab) {
            config = secureTab ? configuration.getSpecialFolderSecureMassOperations()
                    : configuration.getSpecialFolderMassOperations();
            integers = configuration.getSpecialFolderMassOperationIntegers();
        }
    }

}
