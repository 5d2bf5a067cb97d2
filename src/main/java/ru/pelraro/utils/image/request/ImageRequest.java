/*
 * Collects image bytes in memory as a ByteArrayOutputStream. getInputStream copies what was
 * written so far into a fresh stream that reads from the start.
 */
package ru.pelraro.utils.image.request;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The bytes of one requested image, written in memory and then read back as a stream.
 */
public class ImageRequest extends ByteArrayOutputStream {

    public InputStream getInputStream() {
        return new ByteArrayInputStream(toByteArray());
    }
}
