/*
 * Takes an output stream and returns the stream to use in its place, possibly one that decorates
 * it.
 */
package ru.pelraro.network;

import java.io.OutputStream;

public interface StreamWrapper {

    OutputStream wrapOutputStream(OutputStream os);

}
