/*
 * Writes the helper state map to a file at the given path. WriteFileCommand does the writing, and
 * this class supplies the text as JSON built by HelperStateJson.
 */
package ru.pelraro.logic.helpers;

import android.support.annotation.Nullable;
import android.util.SparseArray;

import java.util.Map;

import org.json.JSONException;

import ru.pelraro.data.cmd.fs.WriteFileCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "UpdateHelpersOnDiskCommand")
public class UpdateHelpersOnDiskCommand extends WriteFileCommand<Map<String, SparseArray<HelperState>>> {

    private static final Log log = Log.getLog(UpdateHelpersOnDiskCommand.class);

    public UpdateHelpersOnDiskCommand(Map<String, SparseArray<HelperState>> data, String path) {
        super(path, data);
    }

    @Nullable
    @Override
    protected String getContent(Map<String, SparseArray<HelperState>> data) {
        // Stays null when JSON conversion throws. The error is logged rather than rethrown, so the
        // caller gets null content instead of an exception.
        String json = null;

        try {
            json = HelperStateJson.toJson(data);
        } catch (JSONException e) {
            log.e("Unable to save helpers configuration", e);
        }

        return json;
    }
}
