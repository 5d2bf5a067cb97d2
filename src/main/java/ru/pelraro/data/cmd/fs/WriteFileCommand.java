/*
 * Base for commands that turn a data object into text and store it at a path on the FILE_IO
 * executor. The constructor wraps the path and data in WriteFileParams. executeWrite gets the text
 * from the subclass's getContent, and writeToFile writes its UTF-8 bytes to a sibling file before
 * renaming that file onto the path. The result is true only when the content is non-empty and the
 * rename succeeds.
 */
package ru.pelraro.data.cmd.fs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "WriteFileCommand")
public abstract class WriteFileCommand<P> extends Command {

    private static final Log LOG = Log.getLog(WriteFileCommand.class);

    public WriteFileCommand(String path, P data) {
        super(new WriteFileParams<P>(path, data));
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext contextProvider) {
        return contextProvider.getExecutor("FILE_IO");
    }

    @Override
    protected Object onExecute(CommandContext commandContext) {
        return executeWrite(commandContext);
    }

    protected Boolean executeWrite(CommandContext contextProvider) {
        // The data comes back from the params through an unchecked cast to P.
        String content = getContent((P) ((WriteFileParams) getParams()).getData());
        // Null or empty content short-circuits to false without touching the disk, so any existing
        // file at the path is left as it is.
        return !TextUtils.isEmpty(content) && writeToFile(content);
    }

    // Writes into a temporary file first and then renames it over the target path
    private boolean writeToFile(String content) {
        boolean result = false;
        FileOutputStream stream = null;
        try {
            // "temp" is appended directly, with no separator. For example, /data/conf.json is
            // first written as /data/conf.jsontemp in the same directory.
            File file = new File(((WriteFileParams) getParams()).getPath() + "temp");
            FileOutputStream outputStream = new FileOutputStream(file);
            stream = outputStream;
            outputStream.write(content.getBytes("UTF-8"));
            // The stream is closed before the rename so every byte is written out. The finally
            // block closes it again, which FileOutputStream tolerates.
            stream.close();
            // renameTo signals failure by returning false rather than throwing, and the temp file
            // then stays on disk.
            result = file.renameTo(new File(((WriteFileParams) getParams()).getPath()));
        } catch (IOException e) {
            LOG.e("Error while updating configuration", e);
        } finally {
            if(stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    LOG.e("Error while closing configuration file stream", e);
                }
            }
        }
        // An IOException while opening or writing leaves the result false, and a partly written
        // temp file may remain.
        return result;
    }

    /**
     * Returning null or an empty string makes the command return false and skip writing.
     */
    @Nullable
    protected abstract String getContent(P data);

    /**
     * The path and data stored as the command's params. equals uses instanceof, so a subclass
     * instance can compare equal to one of these, and both fields are compared null-safely.
     */
    public static class WriteFileParams<P> {
        private final String path;
        private final P data;

        public WriteFileParams(String path, P data) {
            this.path = path;
            this.data = data;
        }

        public String getPath() {
            return path;
        }

        public P getData() {
            return data;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof WriteFileParams<?>)) return false;

            WriteFileParams<?> that = (WriteFileParams<?>) o;

            if (path != null ? !path.equals(that.path) : that.path != null) return false;
            return !(data != null ? !data.equals(that.data) : that.data != null);
        }

        @Override
        public int hashCode() {
            int result = path != null ? path.hashCode() : 0;
            result = 31 * result + (data != null ? data.hashCode() : 0);
            return result;
        }
    }
}
