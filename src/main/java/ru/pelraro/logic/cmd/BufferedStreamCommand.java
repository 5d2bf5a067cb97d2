/*
 * Collects a received stream in memory, not in a file, and gives the bytes back as a new input
 * stream.
 */
package ru.pelraro.logic.cmd;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BufferedStreamCommand extends AbstractStreamReceiver {

	@Override
	protected OutputStream openOutputStream() throws IOException {
		return createBuffer();
	}

	/**
	 * Reads the inherited output stream, so it must be called after openOutputStream; each call
	 * copies the bytes collected so far.
	 */
	public InputStream getResultStream() {
		return new ByteArrayInputStream(((ByteArrayOutputStream) outputStream).toByteArray());
	}

    protected ByteArrayOutputStream createBuffer() {
        // The buffer starts at 8192 bytes and grows as data is written.
        return new ByteArrayOutputStream(8192);
    }

    @Override
    protected void closeStream() {
        //nothing to do
    }
}
