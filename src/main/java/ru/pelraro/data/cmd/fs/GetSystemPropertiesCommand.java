/*
 * Runs the platform getprop tool and splits each output line into a key and a value. For each
 * property it collects one match for every source variable whose name equals the key and whose
 * regex finds a hit in the value. collectProperties calls readProperties, which sends each line
 * through parseProperty, parseLine and matchProperty and then sorts the matches by rule priority.
 * An empty match list becomes an ERROR carrying NoSuchElementException, and a launch or read
 * failure becomes an ERROR carrying the PostExecuteException. The work runs on the FILE_IO
 * executor.
 */
package ru.pelraro.data.cmd.fs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.regex.Pattern;

import ru.pelraro.logic.content.DistributorInfo;
import ru.pelraro.logic.content.KeyValuePair;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "GetSystemPropertiesCommand")
public class GetSystemPropertiesCommand extends Command {

    private static final Log LOG = Log.getLog(GetSystemPropertiesCommand.class);

    /**
     * Distributor descriptions whose variables are the rules every parsed property is checked
     * against, walked once per property line.
     */
    private final List<DistributorInfo> sources;

    public GetSystemPropertiesCommand(List<DistributorInfo> sources) {
        super(GetSystemPropertiesCommand.class);
        this.sources = sources;
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext contextProvider) {
        return contextProvider.getExecutor("FILE_IO");
    }

    @Nullable
    @Override
    protected Object onExecute(CommandContext commandContext) {
        return collectProperties(commandContext);
    }

    @Nullable
    protected CommandStatus<?> collectProperties(CommandContext commandContext) {
        try {
            List<SystemPropertyMatch> match = readProperties(sources);
            // No matches is reported as an error rather than as an OK with an empty list, so an OK
            // status always carries at least one match.
            if (match.isEmpty()) {
                return new CommandStatus.ERROR<>(new NoSuchElementException());
            } else {
                return new CommandStatus.OK<>(match);
            }
        } catch (NetworkCommand.PostExecuteException e) {
            return new CommandStatus.ERROR<>(e);
        }
    }

    /**
     * Any exception from starting the process, building the reader or reading is wrapped in
     * PostExecuteException, and the finally block releases the process and the reader on every
     * path.
     */
    public List<SystemPropertyMatch> readProperties(List<DistributorInfo> sources) throws NetworkCommand.PostExecuteException {
        BufferedReader reader = null;
        Process process = null;
        try {
            List<SystemPropertyMatch> match = new ArrayList<>();
            ProcessBuilder processBuilder = new ProcessBuilder();
            // redirectErrorStream merges stderr into stdout, so error text arrives as lines too.
            // Lines not in the bracketed form are rejected by parseLine and skipped.
            process = processBuilder.command("/system/bin/getprop").redirectErrorStream(true).start();

            reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            String readLine;

            try {
                while ((readLine = reader.readLine()) != null) {
                    KeyValuePair property = parseProperty(readLine);
                    if (property != null) {
                        match.addAll(matchProperty(property, sources));
                    }
                }
            } catch (IOException e) {
                LOG.d("error : ", e);
                // This PostExecuteException is caught by the outer catch (Exception) below and
                // wrapped a second time.
                throw new NetworkCommand.PostExecuteException(e);
            }
            // The sort uses SystemPropertyMatch.compareTo, that is the rules' comparePriority.
            // Collections.sort is stable, so matches of equal priority keep getprop's line order.
            Collections.sort(match);

            return match;
        } catch (Exception e) {
            throw new NetworkCommand.PostExecuteException(e);
        } finally {
            // Either argument may still be null here if start() or building the reader threw.
            closeQuietly(process, reader);
        }
    }

    /**
     * The reader is closed before the process is destroyed. A failure in either step is only
     * logged, so one failing step does not skip the other.
     */
    private void closeQuietly(Process process, BufferedReader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                LOG.d("error", e);
            }
        }
        if (process != null) {
            try {
                process.destroy();
            } catch (Exception e) {
                LOG.d("destroying process failed", e);
            }
        }
    }

    /**
     * Any runtime failure in parseLine becomes null, so one malformed line cannot stop the rest
     * from being read.
     */
    @Nullable
    private KeyValuePair parseProperty(String input) {
        try {
            return parseLine(input);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Yields one match per source and variable pair whose name equals the key and whose pattern
     * finds a hit anywhere in the value. For example, the property ro.x=abc matches a rule named
     * ro.x with pattern b. Each pattern is compiled again for every property. An invalid pattern's
     * PatternSyntaxException reaches readProperties, which wraps it.
     */
    private List<SystemPropertyMatch> matchProperty(KeyValuePair property, List<DistributorInfo> sources) {
        List<SystemPropertyMatch> list = new ArrayList<>();
        for (DistributorInfo source : sources) {
            for (DistributorInfo.Variable rule : source.getVariables()) {
                if (Pattern.compile(rule.getValue()).matcher(property.getValue()).find()
                        && TextUtils.equals(rule.getName(), property.getKey())) {
                    list.add(new SystemPropertyMatch(property, source.getName(), rule));
                }
            }
        }
        return list;
    }

    @Nullable
    private KeyValuePair parseLine(String line) {
        // getprop prints lines as "[key]: [value]"
        if (!line.startsWith("[") || !line.endsWith("]")) {
            return null;
        }
        // The value may itself contain brackets or colons, so only the first "]: [" splits.
        int separator = line.indexOf("]: [");
        if (separator < 0) {
            return null;
        }
        // For "[ro.a]: [x]" the separator is at index 5, so the key is substring(1, 5) = ro.a. The
        // value runs from index 9 up to the final bracket, giving x.
        String key = line.substring(1, separator);

        if (TextUtils.isEmpty(key)) {
            return null;
        }

        // An empty value "[]" yields an empty string, so properties with no value are dropped
        // here.
        String value = line.substring(separator + 4, line.length() - 1);
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        return new KeyValuePair(key, value);
    }


    /**
     * A property paired with the source name and the rule that matched it. Ordering uses only the
     * rule's priority. equals and hashCode use the source id and the rule but ignore the property,
     * so two lines matching the same source and rule count as equal.
     */
    public static final class SystemPropertyMatch implements Comparable {
        private final KeyValuePair property;
        private final String sourceId;
        private final DistributorInfo.Variable rule;

        @Override
        public int compareTo(@NonNull Object another) {
            // The cast is unchecked, so comparing against any other type throws
            // ClassCastException.
            return compareRule((SystemPropertyMatch) another);
        }

        public SystemPropertyMatch(KeyValuePair property, String sourceId, DistributorInfo.Variable rule) {
            this.property = property;
            this.sourceId = sourceId;
            this.rule = rule;
        }

        public String getSourceId() {
            return sourceId;
        }

        public int compareRule(@NonNull SystemPropertyMatch another) {
            return rule.comparePriority(another.rule);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof SystemPropertyMatch)) return false;

            SystemPropertyMatch that = (SystemPropertyMatch) o;

            if (sourceId != null ? !sourceId.equals(that.sourceId) : that.sourceId != null)
                return false;
            return !(rule != null ? !rule.equals(that.rule) : that.rule != null);
        }

        @Override
        public int hashCode() {
            int result = sourceId != null ? sourceId.hashCode() : 0;
            result = 31 * result + (rule != null ? rule.hashCode() : 0);
            return result;
        }
    }

}
