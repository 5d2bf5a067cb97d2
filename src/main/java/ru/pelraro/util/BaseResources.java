package ru.pelraro.util;

import android.content.res.Resources;

/**
 * Resources that stand on the assets, metrics and configuration of the base resources they wrap, so a
 * subclass can override the lookups and fall back to the base values through super.
 */
public class BaseResources extends Resources {

    public BaseResources(Resources baseResources) {
        super(baseResources.getAssets(), baseResources.getDisplayMetrics(), baseResources.getConfiguration());
    }
}
