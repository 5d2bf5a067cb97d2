/*
 * Copies an input stream into an output the subclass supplies, in 8 KB chunks, with hooks for
 * progress and for dropping a partial result. cancel may come from another thread, so the flags
 * are volatile and the output field is set and cleared under the instance lock.
 */
package ru.pelraro.logic.cmd;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.pelraro.util.log.Log;

/**
 * Receives a downloaded stream into an output of the subclass's choosing, reporting the bytes
 * received so far. A cancelled or failed transfer is discarded and leaves isComplete false.
 */
public abstract class AbstractStreamReceiver {

    private static final int BUFFER_SIZE = 8192;

    protected OutputStream outputStream;
    private volatile boolean cancelled;
    private volatile boolean complete;

    protected abstract OutputStream openOutputStream() throws IOException;

    /**
     * Copies the whole input, then closes the output; the input is left open for its owner.
     */
    public void writeStream(InputStream inputStream) throws IOException {
        // Reset so that a receiver used again reports only its latest transfer.
        complete = false;
        synchronized (this) {
            // If opening throws, the exception leaves before the try, so neither closeStream nor
            // discard runs.
            outputStream = openOutputStream();
        }
        long received = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            int read;
            // Cancellation is checked before each read. If every read fills the buffer, a
            // 20000-byte input reports 8192, 16384 and 20000.
            while (!cancelled && (read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
                received += read;
                reportProgress(received);
            }
            outputStream.flush();
            // A cancel that arrives during the last chunk still marks the transfer incomplete.
            complete = !cancelled;
        } finally {
            // Runs on success, on cancel and on an exception from read or write.
            closeStream();
            if (!complete) {
                discard();
            }
        }
    }

    /**
     * Stops the transfer after the chunk being written.
     */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * True once the whole input was received and not cancelled.
     */
    public boolean isComplete() {
        return complete;
    }

    protected void reportProgress(long receivedBytes) {
        // no progress by default
    }

    protected void closeStream() {
        synchronized (this) {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Log.getLog(this).d("error closing stream", e);
                }
                outputStream = null;
            }
        }
    }

    /**
     * Drops what an unfinished transfer received.
     */
    protected void discard() {
        // nothing kept by default
    }
}
