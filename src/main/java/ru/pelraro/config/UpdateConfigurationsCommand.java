/*
 * Saves several configuration profile references to disk as one mailbox command and reports
 * whether every configuration type was written. The constructor resolves each type's file path,
 * remembers it, and queues one write command per pair. As each child finishes, onExecuteCommand
 * maps the child's path back to its type, records a true result, and resets the overall result to
 * whether all types have succeeded so far.
 */
package ru.pelraro.config;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Pair;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.config.dto.ProfileReference;
import ru.pelraro.data.cmd.fs.WriteFileCommand;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.util.AppFileStore;

public class UpdateConfigurationsCommand extends MailboxCommand {

    /**
     * Maps each type to its file path. The path depends only on the type, so a type listed twice
     * gets one entry here but two queued writes to the same file.
     */
    private final Map<ConfigurationType, String> pathsByType = new HashMap<>();
    /**
     * Types whose write returned true. isAllUpdated compares this set with the keys of
     * pathsByType.
     */
    private final Set<ConfigurationType> updatedTypes = new HashSet<>();

    public UpdateConfigurationsCommand(Context context, List<Pair<ConfigurationType, ProfileReference>> toUpdate) {
        for (Pair<ConfigurationType, ProfileReference> pair : toUpdate) {
            String path = getConfigurationPath(context, pair.first);
            pathsByType.put(pair.first, path);
            addCommand(new UpdateConfigurationOnDiskCommand(pair.second, path));
        }
    }

    /**
     * Builds the path from the type's file name inside the app file store, so the same type always
     * maps to the same path.
     */
    public String getConfigurationPath(Context context, ConfigurationType type) {
        return AppFileStore.getInstance(context).getFilePath(type.getFileName());
    }

    /**
     * Reverse lookup from a written path to its type. It returns null if the path was not built by
     * this command.
     */
    @Nullable
    private ConfigurationType findTypeByPath(String path) {
        for (Map.Entry<ConfigurationType, String> entry : pathsByType.entrySet()) {
            if (entry.getValue().equals(path)) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Nullable
    @Override
    protected <R> R onExecuteCommand(Command<?, R> command, CommandContext context) throws JSONException {
        // The parent runs the child first; the bookkeeping below only reads its result.
        R result = super.onExecuteCommand(command, context);
        if (command instanceof UpdateConfigurationOnDiskCommand && result != null) {
            // The path comes from the write parameters, so it must equal the string built in the
            // constructor for findTypeByPath to find the type.
            String path = ((WriteFileCommand.WriteFileParams) ((UpdateConfigurationOnDiskCommand) command).getParams()).getPath();
            ConfigurationType type = findTypeByPath(path);
            // A false result leaves the type out of the set, so the overall result stays false. A
            // null result is skipped by the check above and never changes the result.
            if ((Boolean) result) {
                updatedTypes.add(type);
            }
            // Recomputed after every write, so the result reflects all writes finished so far.
            // With an empty input no child runs, and this line never sets a result.
            setResult(isAllUpdated());
        }
        return result;
    }

    private boolean isAllUpdated() {
        // containsAll needs every type that was queued. An empty key set counts as fully updated.
        return updatedTypes.containsAll(pathsByType.keySet());
    }
}
