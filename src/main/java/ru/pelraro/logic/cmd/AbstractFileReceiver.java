/*
 * Backs a stream receiver with the single file returned by getFile(). Writing opens a
 * FileOutputStream on that file, closing releases the stream under a lock, and discarding deletes
 * the file.
 */
package ru.pelraro.logic.cmd;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "AbstractFileReceiver")
public abstract class AbstractFileReceiver extends AbstractStreamReceiver {

    @Override
    protected OutputStream openOutputStream() throws IOException {
        return createOutputStream();
    }

    /**
     * True only for an existing file of at least one byte, so a file that was created but never
     * written counts as empty.
     */
    public boolean hasContent() {
        File file = getFile();
        return file.exists() && file.length() > 0;
    }

    @Override
    protected void closeStream() {
        synchronized (this) {
            if (outputStream != null) {
                try {
                    ((FileOutputStream)outputStream).close();
                } catch (IOException e) {
                    Log.getLog(this).d("error closing stream", e);
                }
                // Cleared even when close fails, so a repeated closeStream call does nothing.
                outputStream = null;
            }
        }
    }

    @Override
    protected void discard() {
        deleteFile();
    }

    private void deleteFile() {
        File file = getFile();
        if (!file.delete()) {
            Log.getLog(this).w("Cannot delete file " + file);
        }
    }

    @NonNull
    public abstract File getFile();


    protected FileOutputStream createOutputStream() throws IOException {
        // This FileOutputStream constructor replaces any existing content instead of appending to
        // it.
        return new FileOutputStream(getFile());
    }
}
