/*
 * A holder that cannot be instantiated. It exists only to declare the Callback through which
 * fetched modification files are handed back.
 */
package ru.pelraro.logic.modification;

import android.support.annotation.Nullable;

import java.io.File;
import java.util.List;

/**
 * The resources of a modification once fetched.
 */
public final class ModificationResources {

    private ModificationResources() {
    }

    public interface Callback {
        /**
         * The fetched files, in the order asked for; null when none could be fetched.
         */
        void onLoaded(@Nullable List<File> resources);
    }
}
