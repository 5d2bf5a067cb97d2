/*
 * Passes writes through to a wrapped stream while counting bytes and reporting each write to an
 * optional progress listener, checking a cancellation hook before every write.
 */
package ru.pelraro.network;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends FilterOutputStream {
	private final ProgressCallback listener;
	private final Cancellation cancellation;
	private final long total;
	private long written = 0;

	public CountingOutputStream(Cancellation cancellation, ProgressCallback listener, OutputStream out, final long total) {
		super(out);
		this.total = total;
		this.cancellation = cancellation;
		this.listener = listener;
		if (this.listener != null) {
			// Reports zero progress up front so the listener sees the total before any byte is
			// written.
			this.listener.onProgress(0, 0, this.total);
		}
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// When cancelled, abort is called in place of the write, and neither the count nor the
		// listener changes.
		if (cancellation.isCancelled2()) {
			cancellation.abort();
		} else {
			out.write(b, off, len);
			written += len;
			if (listener != null) {
				listener.onProgress(len, written, total);
			}
		}
	}

	@Override
	public void write(int oneByte) throws IOException {
		if (cancellation.isCancelled2()) {
			cancellation.abort();
		} else {
			out.write(oneByte);
			written++;
			if (listener != null) {
				listener.onProgress(1, written, total);
			}
		}
	}

    public interface Cancellation{
        boolean isCancelled2();
		void abort();
	}

}
