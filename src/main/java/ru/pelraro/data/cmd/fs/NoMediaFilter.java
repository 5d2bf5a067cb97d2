/*
 * Filename filter that accepts every name except exactly .nomedia. Since the filter holds no
 * state, all instances are equal and share one hash code.
 */
package ru.pelraro.data.cmd.fs;

import java.io.File;
import java.io.FilenameFilter;

public class NoMediaFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String filename) {
        return !filename.equals(".nomedia");
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof NoMediaFilter;
    }

    @Override
    public int hashCode() {
        return NoMediaFilter.class.hashCode();
    }
}
