/*
 * Reads every stored event at the start and posts the chunks that RadarSplitter.split makes from
 * them, one by one, to the URL in the radar_upload_url resource, stopping at the first refused or
 * failed chunk. Only after all chunks succeed does it drop from the store as many leading events
 * as it read. The work runs on the executor named NETWORK.
 */
package ru.pelraro.util.analytics.logger.radar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.my.mail.R;

import java.io.IOException;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Uploads the stored radar events to the radar server in chunks (see RadarSplitter), each as the
 * form field "events"; the uploaded events leave the store only when every chunk was accepted.
 */
@LogConfig(logLevel = Level.D, logTag = "RadarUploadCommand")
public class RadarUploadCommand extends Command<RadarFileEventStore, CommandStatus<?>> {

    private static final Log LOG = Log.getLog(RadarUploadCommand.class);

    private final Context context;

    public RadarUploadCommand(Context context, RadarFileEventStore store) {
        super(store);
        this.context = context.getApplicationContext();
    }

    @Nullable
    @Override
    protected CommandStatus<?> onExecute(CommandContext commandContext) {
        List<RadarEvent> events = getParams().getEvents();
        // Nothing stored: reports success without creating a client or touching the network.
        if (events.isEmpty()) {
            return new CommandStatus.OK<>();
        }
        OkHttpClient client = new OkHttpClient();
        String url = context.getString(R.string.radar_upload_url);
        for (String chunk : RadarSplitter.split(events)) {
            Request request = new Request.Builder()
                    .url(url)
                    .post(new FormBody.Builder().add("events", chunk).build())
                    .build();
            try (Response response = client.newCall(request).execute()) {
                // Any non-2xx answer ends the run with an error; chunks already accepted stay in
                // the store and are sent again on the next run.
                if (!response.isSuccessful()) {
                    LOG.w("Radar upload refused: " + response.code());
                    return new CommandStatus.ERROR<>();
                }
            } catch (IOException e) {
                LOG.w("Radar upload failed", e);
                return new CommandStatus.ERROR<>(e);
            }
        }
        // The count was taken before the upload, so events added to the store meanwhile sit after
        // it and stay for the next run.
        getParams().removeFirst(events.size());
        LOG.d("Uploaded " + events.size() + " radar events");
        return new CommandStatus.OK<>();
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext commandContext) {
        return commandContext.getExecutor("NETWORK");
    }
}
