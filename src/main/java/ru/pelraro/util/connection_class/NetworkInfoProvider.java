/*
 * Supplies the current NetworkInfo, or null when none is available.
 */
package ru.pelraro.util.connection_class;

import android.net.NetworkInfo;
import android.support.annotation.Nullable;

public interface NetworkInfoProvider {
    @Nullable
    NetworkInfo getNetworkInfo();
}
