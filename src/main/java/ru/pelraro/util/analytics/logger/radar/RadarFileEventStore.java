/*
 * Persists radar events as lines of JSON in one file under the app's files directory. add appends
 * a line, getEvents reads every readable line back in file order, and removeFirst rewrites the
 * file without the leading events once they are uploaded. All three lock the one shared instance,
 * so within the process a read or rewrite never meets a half-written line, and an add that comes
 * during a rewrite waits for it instead of being overwritten.
 */
package ru.pelraro.util.analytics.logger.radar;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Keeps radar events in a file of the app's files, one JSON object a line, until they are
 * uploaded; so events of a run without network go with a later upload. One store per process.
 */
@LogConfig(logLevel = Level.D, logTag = "RadarFileEventStore")
public class RadarFileEventStore {

    private static final Log LOG = Log.getLog(RadarFileEventStore.class);
    private static final String FILE_NAME = "radar_events";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String KEY_NAME = "name";
    private static final String KEY_PARAMS = "params";

    /**
     * Created lazily under the class lock by getInstance and kept for the life of the process.
     */
    private static RadarFileEventStore sInstance;

    private final File file;

    private RadarFileEventStore(File file) {
        this.file = file;
    }

    public static synchronized RadarFileEventStore getInstance(Context context) {
        if (sInstance == null) {
            // Only the File is kept; the context serves just to find the files directory.
            sInstance = new RadarFileEventStore(new File(context.getApplicationContext().getFilesDir(), FILE_NAME));
        }
        return sInstance;
    }

    public synchronized void add(RadarEvent event) {
        // Opens in append mode and closes after every event, so each add reaches the file at once;
        // on a write or JSON failure the event is only logged and is lost.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), UTF_8)) {
            writer.write(toJson(event).toString());
            writer.write('\n');
        } catch (IOException | JSONException e) {
            LOG.e("Cannot store radar event " + event.getName(), e);
        }
    }

    /**
     * The stored events, oldest first; a line that cannot be read is skipped.
     */
    public synchronized List<RadarEvent> getEvents() {
        List<RadarEvent> events = new ArrayList<>();
        // Before the first add there is no file, and the result is empty.
        if (!file.exists()) {
            return events;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                try {
                    // A line with bad JSON or without name or params is left out of the result;
                    // the next removeFirst, which rewrites from this result, leaves it out of the
                    // file too.
                    events.add(fromJson(new JSONObject(line)));
                } catch (JSONException e) {
                    LOG.w("Skipping a broken radar event line");
                }
            }
        } catch (IOException e) {
            // A read failure part-way returns the events read up to that point.
            LOG.e("Cannot read radar events", e);
        }
        return events;
    }

    /**
     * Drops the first count stored events (those that were uploaded); events added since stay.
     */
    public synchronized void removeFirst(int count) {
        List<RadarEvent> events = getEvents();
        // Clamping keeps subList in range when count exceeds the events stored, which empties the
        // file; count must not be negative, or subList throws. For example, with five events
        // stored and count 3, rest holds the fourth and fifth.
        List<RadarEvent> rest = events.subList(Math.min(count, events.size()), events.size());
        // Truncates the file and writes the kept events back in order.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, false), UTF_8)) {
            for (RadarEvent event : rest) {
                writer.write(toJson(event).toString());
                writer.write('\n');
            }
        } catch (IOException | JSONException e) {
            LOG.e("Cannot rewrite radar events", e);
        }
    }

    private static JSONObject toJson(RadarEvent event) throws JSONException {
        return new JSONObject()
                .put(KEY_NAME, event.getName())
                .put(KEY_PARAMS, new JSONObject(event.getParams()));
    }

    private static RadarEvent fromJson(JSONObject json) throws JSONException {
        Map<String, String> params = new LinkedHashMap<>();
        JSONObject paramsJson = json.getJSONObject(KEY_PARAMS);
        Iterator<String> keys = paramsJson.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            params.put(key, paramsJson.getString(key));
        }
        return new RadarEvent(json.getString(KEY_NAME), params);
    }
}
