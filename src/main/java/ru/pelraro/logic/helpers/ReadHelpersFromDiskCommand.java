/*
 * Reads the helpers file through ReadFileCommand and parses its text with HelperStateJson into the
 * per-account helper map. Malformed JSON is logged and gives null instead of an exception.
 */
package ru.pelraro.logic.helpers;

import android.support.annotation.Nullable;
import android.util.SparseArray;

import java.util.Map;

import org.json.JSONException;

import ru.pelraro.data.cmd.fs.ReadFileCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "ReadHelpersFromDiskCommand", logLevel = Level.D)
public class ReadHelpersFromDiskCommand extends ReadFileCommand {

    private static final Log LOG = Log.getLog(ReadHelpersFromDiskCommand.class);

    public ReadHelpersFromDiskCommand(String share) {
        // The argument is the file path; FileHelpersStorage passes its "helpers" file.
        super(share);
    }

    @Nullable
    protected Map<String, SparseArray<HelperState>> parseHelpers(String json) {
        try {
            return HelperStateJson.fromJson(json);
        } catch (JSONException e) {
            LOG.e("Unable to parse helpers configuration from disk", e);
            return null;
        }
    }

    @Nullable
    @Override
    protected Object parseContent(String content) {
        // Overrides ReadFileCommand's content hook and hands the file text to parseHelpers.
        return parseHelpers(content);
    }
}
