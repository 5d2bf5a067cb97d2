/*
 * Writes a bitmap to disk as PNG on the FILE_IO executor without overwriting existing files. The
 * target name comes from BitmapParams. If a file of that name exists, a numbered name of the form
 * body(n) plus the extension is chosen in the same directory. The outcome is a CommandStatus
 * carrying the written File on success, or the exception on failure.
 */
package ru.pelraro.imageloader.cmd;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.utils.FileUtils;
import ru.pelraro.utils.IoUtils;

public class SaveBitmapCommand extends Command {

    public SaveBitmapCommand(BitmapParams params) {
        super(params);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("FILE_IO");
    }

    @Override
    protected Object onExecute(CommandContext commandContext) {
        return saveBitmap(commandContext);
    }

    /**
     * FileNotFoundException or a failed encode becomes an ERROR status; otherwise OK is reported
     * with the file.
     */
    protected CommandStatus<?> saveBitmap(CommandContext commandContext) {
        BitmapParams params = (BitmapParams) getParams();
        FileOutputStream os = null;
        try {
            // The name is chosen before the stream opens. The stream is closed in finally on every
            // path, including the return after a failed encode.
            File file = uniqueFile(params.fileName);
            os = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 does not change the output.
            if (!params.bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)) {
                return new CommandStatus.ERROR<>(new IOException("Bitmap encoding failed: " + file));
            }
            return new CommandStatus.OK<>(file);
        } catch (FileNotFoundException e) {
            return new CommandStatus.ERROR<>(e);
        } finally {
            if (os != null) {
                IoUtils.close(os);
            }
        }
    }

    // Returns the given file, or a numbered variant of its name if it already exists
    private File uniqueFile(String name) {
        File original = new File(name);
        if (original.exists()) {
            String body = FileUtils.getFileNameWithoutExtension(original.getName());
            // Counting the files whose names start with the body plus an opening parenthesis gives
            // a first guess for the next number.
            String prefix = body + '(';
            final File dir = original.getParentFile();
            File[] copies = dir.listFiles(new PrefixFilter(prefix));
            // Example: if photo.png exists and photo(1).png is the only name starting with
            // "photo(", the first candidate uses number 2. A null listing starts at 0. Unrelated
            // files that share the prefix can push the guess higher, and the loop below steps past
            // any name already taken.
            int nextNumber = copies == null? 0 : copies.length + 1;
            String ext = FileUtils.getExtension(name);
            String pattern = formatPattern(ext);
            do {
                // A non-empty extension is appended directly after the closing parenthesis by the
                // pattern. With an empty extension, the name ends at the parenthesis.
                original = new File(dir, String.format(pattern, body, nextNumber++, ext));
            } while (original.exists());
        }
        return original;
    }

    private String formatPattern(String ext) {
        return ext.length() > 0? "%s(%d)%s" : "%s(%d)";
    }

    private static class PrefixFilter implements FilenameFilter {
        private final String prefix;

        public PrefixFilter(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public boolean accept(File dir, String filename) {
            return filename.startsWith(prefix);
        }
    }

    public static class BitmapParams {
        private final Bitmap bitmap;
        private final String fileName;

        public BitmapParams(Bitmap bitmap, String fileName) {
            this.bitmap = bitmap;
            this.fileName = fileName;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            BitmapParams params = (BitmapParams) o;

            if (bitmap != null ? !bitmap.equals(params.bitmap) : params.bitmap != null) {
                return false;
            }
            return fileName != null ? fileName.equals(params.fileName) : params.fileName == null;

        }

        @Override
        public int hashCode() {
            int result = bitmap != null ? bitmap.hashCode() : 0;
            result = 31 * result + (fileName != null ? fileName.hashCode() : 0);
            return result;
        }
    }
}
