/*
 * Holds StreamProvider, for code that needs to read the same data more than once from the start.
 */
package ru.pelraro.utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public class Streams {

    private Streams() {
    }

    /**
     * Opens a new stream over the same data each time it is asked.
     */
    public interface StreamProvider {
        InputStream openStream() throws IOException;
    }
}
