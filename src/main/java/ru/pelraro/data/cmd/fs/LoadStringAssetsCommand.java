/*
 * Reads each named asset as a string through AssetReader on the FILE_IO executor and returns the
 * contents in the order the names were given.
 */
package ru.pelraro.data.cmd.fs;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.AssetReader;

@LogConfig(logLevel = Level.V, logTag = "LoadStringAssetsCommand")
public class LoadStringAssetsCommand extends Command {

    private static final Log LOG = Log.getLog(LoadStringAssetsCommand.class);
    private final Context context;

    public LoadStringAssetsCommand(Context context, @NonNull List<String> assetsNames) {
        super(assetsNames);
        this.context = context;
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext contextProvider) {
        return contextProvider.getExecutor("FILE_IO");
    }

    @Nullable
    @Override
    protected Object onExecute(CommandContext contextProvider) {
        return loadAssets(contextProvider);
    }

    @Nullable
    protected List<String> loadAssets(CommandContext contextProvider) {
        List<String> results = new ArrayList<>();
        // The parameters are the asset names given to the constructor, cast back to a list.
        for (String file : (List<String>) getParams()) {
            try {
                results.add(AssetReader.readAsset(context, file));
            } catch (IOException e) {
                // An unreadable asset is logged and skipped, so positions in the result can stop
                // lining up with the names. For example, names [a, b, c] with b unreadable yield
                // two strings, for a and c.
                LOG.e("Could not read asset!", e);
            }
        }
        // The result is never null: an empty name list, or every read failing, gives an empty
        // list.
        return results;
    }
}
