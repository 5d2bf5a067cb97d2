/*
 * Commons Collections predicate that accepts a DistributorInfo whose build info equals the
 * BuildInfo taken from the running device.
 */
package ru.pelraro.logic.content;

import org.apache.commons.collections4.Predicate;

public class DefaultBuildInfoPredicate implements Predicate {

    @Override
    public boolean evaluate(Object object) {
        // The argument must be a DistributorInfo with non-null build info; otherwise the cast or
        // the equals call throws.
        return isDefaultBuildInfo((DistributorInfo) object);
    }

    public boolean isDefaultBuildInfo(DistributorInfo info) {
        return info.getBuildInfo().equals(DistributorInfo.BuildInfo.getDefault());
    }
}
