/*
 * Writes JSON text into a fresh temporary file, runs ReadConfigurationFromDiskCommand on that path
 * through the request arbiter, and checks what the command's future yields. It yields the parsed
 * account configuration, or null for a file lacking the config block, non-JSON text or an absent
 * file. A wrongly typed value also leaves an analytics event naming the field and reason.
 */
package ru.pelraro.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.config.dto.ProfileReference;
import ru.pelraro.mailapp.AppConfigSource;
import ru.pelraro.util.analytics.logger.EventCache;

/**
 * The configuration the app stored from the server is read back from disk at start.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadConfigurationFromDiskCommandTest {

    /**
     * Gives each test its own directory, removed after the test, so files from write never carry
     * over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final RequestArbiter arbiter = RequestArbiter.getInstance(app);

    @Test
    public void readsTheStoredConfiguration() throws Exception {
        File file = write("{\"config_v\": \"inbox\", \"config\": {\"ok_http_ping_interval\": 30, \"ok_http_network_service_enabled\": true}}");

        ProfileReference reference = read(file);

        AppConfigSource config = reference.getAccount();
        assertEquals("inbox", config.getConfigVersion());
        assertEquals(Long.valueOf(30), config.getFeatures().getOkHttpPingInterval());
        assertTrue(config.getFeatures().getOkHttpNetworkServiceEnabled());
    }

    @Test
    public void aConfigurationWithoutItsFeatureBlockIsNotUsed() throws Exception {
        // Three ways of lacking the config block: a document with only the version, text that is
        // not JSON, and a path that write never created.
        assertNull(read(write("{\"config_v\": \"inbox\"}")));
        assertNull(read(write("not json")));
        assertNull(read(new File(folder.getRoot(), "absent.json")));
    }

    @Test
    public void aValueOfTheWrongTypeIsReportedWithItsReason() throws Exception {
        read(write("{\"config\": {\"ok_http_ping_interval\": \"soon\"}}"));

        // The parse error is looked up in the analytics logger's cache by its event name; the cast
        // expects the logger here to be an EventCache.
        Map<String, String> event = ((EventCache) AnalyticsLoggers.getLogger(app)).getAnalyticsCache().get("ConfigParsingError_Event");
        // The field's full name joins the root type, the block and the key with dots.
        assertEquals("AppConfigSource.config.ok_http_ping_interval", event.get("field_full_name"));
        assertEquals("number expected", event.get("reason"));
    }

    private ProfileReference read(File file) throws Exception {
        // get blocks up to ten seconds and throws TimeoutException past that, failing the test; a
        // null result passes the cast unchanged.
        return (ProfileReference) new ReadConfigurationFromDiskCommand(app, file.getPath()).execute(arbiter).get(10, TimeUnit.SECONDS);
    }

    private File write(String json) throws Exception {
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Encoded as UTF-8 so the file holds exactly the JSON text given.
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }
}
