/*
 * Orders configuration and profile pairs by the priority of their configuration type, lowest
 * first, for use in sorting. The comparator is Serializable, so it can travel inside a serialized
 * sorted collection.
 */
package ru.pelraro.config;

import android.util.Pair;

import java.io.Serializable;
import java.util.Comparator;

import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.config.dto.ProfileReference;

public class ConfigurationMerger {

    public static class ConfigurationComparator implements Serializable, Comparator<Pair<ConfigurationType, ProfileReference>> {
        private static final long serialVersionUID = 523355964174429889L;

        @Override
        public int compare(Pair<ConfigurationType, ProfileReference> leftConfig, Pair<ConfigurationType, ProfileReference> rightConfig) {
            // Equal priorities return 0, so a stable sort keeps such pairs in their input order.
            // For example, priorities 1 and 3 give -1, which places priority 1 first. A null pair
            // or null type throws NullPointerException.
            if (leftConfig.first.getPriority() == rightConfig.first.getPriority()) {
                return 0;
            }
            return leftConfig.first.getPriority() < rightConfig.first.getPriority() ? -1 : 1;
        }
    }
}
