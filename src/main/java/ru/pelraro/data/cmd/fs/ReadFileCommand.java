/*
 * Base for commands that read a UTF-8 text file, whose path is the parameter, on the FILE_IO
 * executor and turn its text into a result. onExecute reads the whole file through readFileContent
 * and readStream and passes non-empty text to the subclass's parseContent. A missing, unreadable
 * or empty file yields null without calling parseContent.
 */
package ru.pelraro.data.cmd.fs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ReadFileCommand")
public abstract class ReadFileCommand<R> extends Command<String, R> {

    private static final Log LOG = Log.getLog(ReadFileCommand.class);

    public ReadFileCommand(String path) {
        super(path);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext contextProvider) {
        return contextProvider.getExecutor("FILE_IO");
    }

    @Override
    protected R onExecute(CommandContext commandContext) {
        String content = readFileContent();
        // A zero-byte file reads as an empty string and skips parsing. A file holding one empty
        // line reads as "\n" and is parsed.
        return TextUtils.isEmpty(content) ? null : parseContent(content);
    }

    @Nullable
    private String readFileContent() {
        FileInputStream stream = null;
        try {
            File file = new File(getParams());
            // A missing file returns null without logging; only IO failures are logged.
            if(file.exists()) {
                stream = new FileInputStream(file);
                return readStream(stream);
            }
        } catch (IOException e) {
            LOG.e("Unable to read file from disk", e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    LOG.e("Unable to close input stream", e);
                }
            }
        }
        return null;
    }

    private String readStream(InputStream stream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        String line;
        StringBuilder builder = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            // Every line, the last included, gets a trailing newline, and \r\n endings become \n.
            // For example, "a\r\nb" reads as "a\nb\n".
            builder.append(line).append("\n");
        }
        // Closing the reader also closes the wrapped stream, so the finally block in
        // readFileContent closes it a second time, which FileInputStream allows.
        reader.close();
        return builder.toString();
    }

    /**
     * Called only with non-empty text. Returning null is allowed and becomes the command's result.
     */
    @Nullable
    protected abstract R parseContent(String content);

}
