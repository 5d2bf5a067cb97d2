/*
 * Reads the bundled asset domains.txt line by line on the FILE_IO executor and returns the lines
 * as a set. It returns null when the asset cannot be opened or read, and the reader is closed in
 * finally on every path.
 */
package ru.pelraro.data.cmd.fs;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "LoadDomainsList")
public class LoadDomainsCommand extends Command {

    private static final Log LOG = Log.getLog(LoadDomainsCommand.class);
    private final Context context;

    public LoadDomainsCommand(Context context) {
        // The command takes no parameters, and the Void cast gives the null argument a type.
        super((Void) null);
        this.context = context;
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext contextProvider) {
        return contextProvider.getExecutor("FILE_IO");
    }

    @Nullable
    @Override
    protected Object onExecute(CommandContext commandContext) {
        return loadDomains(commandContext);
    }

    @Nullable
    protected Set<String> loadDomains(CommandContext commandContext) {
        BufferedReader reader = null;
        try {
            // The initial capacity of 99 only sizes the hash table, and the set grows past it as
            // needed.
            Set<String> domains = new HashSet<>(99);
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open("domains.txt"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are stored exactly as read, without trimming. Duplicate lines collapse
                // into one entry, and a blank line adds the empty string.
                domains.add(line);
            }
            return domains;
        } catch (IOException e) {
            LOG.e("Unable to read domains from assets", e);
            // A failure part-way through discards the lines already read, so callers get null and
            // never a partial set.
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    LOG.e("Unable to close assets stream", e);
                }
            }
        }
    }
}
