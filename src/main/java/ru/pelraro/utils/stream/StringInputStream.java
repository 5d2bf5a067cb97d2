package ru.pelraro.utils.stream;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;

/**
 * Reads the bytes of a string in the given charset.
 */
public class StringInputStream extends ByteArrayInputStream {

    public StringInputStream(String text, Charset charset) {
        super(text.getBytes(charset));
    }
}
