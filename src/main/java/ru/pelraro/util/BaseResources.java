package ru.pelraro.util;

import android.content.res.Resources;

/**
 * Resources that stand on the base resources they wrap, so a subclass can override the lookups and fall back to the base values through super.
 */
public class BaseResources extends Resources {

    /**
     * Shares the base's implementation and class loader: resources built from assets, metrics and
     * configuration alone would load drawable classes through the system class loader.
     */
    public BaseResources(Resources baseResources) {
        super(baseResources.getClassLoader());
        setImpl(baseResources.getImpl());
    }
}
