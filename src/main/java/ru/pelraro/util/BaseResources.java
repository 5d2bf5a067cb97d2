package ru.pelraro.util;

import android.content.res.Resources;

/**
 * Resources that stand on the base resources they wrap, so a subclass can override the lookups and fall back to the base values through super.
 */
public class BaseResources extends Resources {

    private final Resources mBase;

    /**
     * Shares the base's implementation and class loader: resources built from assets, metrics and
     * configuration alone would load drawable classes through the system class loader.
     */
    public BaseResources(Resources baseResources) {
        super(baseResources.getClassLoader());
        setImpl(baseResources.getImpl());
        mBase = baseResources;
    }

    /**
     * The base's string: Resources.getString reads it through getText, which a subclass overrides.
     */
    @Override
    public String getString(int id) throws NotFoundException {
        return mBase.getString(id);
    }
}
