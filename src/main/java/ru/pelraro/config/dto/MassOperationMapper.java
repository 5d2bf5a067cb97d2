/*
 * Converts a MassOperationSource of operation name strings into a MassOperationConfig. The
 * overflow names, in list order, and the default name all pass through MassOperation.from.
 */
package ru.pelraro.config.dto;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.config.Configuration;

public class MassOperationMapper {
    public Configuration.MassOperationConfig toMassOperationConfig(MassOperationSource source) {
        List<Configuration.MassOperation> operations = new ArrayList<>();
        for (String operation : source.getOperations()) {
            operations.add(Configuration.MassOperation.from(operation));
        }

        return new Configuration.MassOperationConfig(
                Configuration.MassOperation.from(source.getDefaultOperation()),
                operations
        );
    }

    /**
     * In this package, PrimaryGroupSource implements this for the has-unread-mail actions and
     * SecondaryGroupSource for the no-unread-mail actions.
     */
    public interface MassOperationSource {
        List<String> getOperations();

        String getDefaultOperation();
    }
}
