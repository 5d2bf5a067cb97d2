/*
 * Runs as a command on the executor named "NETWORK". It fetches each requested resource over HTTP
 * in list order and streams the body into a file named after the resource. The first failure of
 * any kind ends the batch and gives null, so the result lists either every file or none. Files
 * written before the failure, including a partly written one, stay on disk.
 */
package ru.pelraro.logic.modification;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Downloads the resources of a modification into the app's files ("modifications" folder); the
 * result lists the files, or is null when a download fails.
 */
@LogConfig(logLevel = Level.D, logTag = "ModificationResourceCommand")
public class ModificationResourceCommand extends Command<List<ModificationResourceParams>, List<File>> {

    private static final Log log = Log.getLog(ModificationResourceCommand.class);

    private final Context context;

    public ModificationResourceCommand(Context context, List<ModificationResourceParams> resources) {
        super(resources);
        this.context = context;
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext commandContext) {
        return commandContext.getExecutor("NETWORK");
    }

    @Nullable
    @Override
    protected List<File> onExecute(CommandContext commandContext) {
        // Files go under the app's private files directory. An existing file with the same name is
        // overwritten.
        File dir = new File(context.getFilesDir(), "modifications");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        // A new client is built for each run, so its connection pool is not shared.
        OkHttpClient client = new OkHttpClient();
        List<File> files = new ArrayList<>();
        for (ModificationResourceParams resource : getParams()) {
            File file = new File(dir, resource.getName());
            // execute() blocks until the response arrives, which is why the command runs on the
            // network executor. try-with-resources closes the response even on an early return.
            try (Response response = client.newCall(new Request.Builder().url(resource.getUrl()).build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    log.w("Resource " + resource.getUrl() + " answered " + response.code());
                    return null;
                }
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    // Copies in 8192-byte chunks and stops when read returns -1 at the end of the
                    // stream.
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
            } catch (IOException | IllegalArgumentException e) {
                log.e("Unable to fetch " + resource.getUrl(), e);
                return null;
            }
            files.add(file);
        }
        return files;
    }
}
