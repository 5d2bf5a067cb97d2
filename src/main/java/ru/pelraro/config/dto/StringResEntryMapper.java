/*
 * Expands string resource configs into StringResEntry objects. Each key/value string becomes one
 * entry per qualifier, or a single entry with a null qualifier when no qualifiers are listed.
 * Every entry gets the config's description, plurals and source, and its value is unescaped.
 */
package ru.pelraro.config.dto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import ru.pelraro.logic.content.StringResEntry;
import ru.pelraro.mailapp.AppConfigSource;

public class StringResEntryMapper {
    public Collection<StringResEntry> toStringResEntries(List<AppConfigSource.FeatureFlags.ResourcesConfig.StringResEntryConfig> stringResources) {
        ArrayList<StringResEntry> result = new ArrayList<>();
        for (AppConfigSource.FeatureFlags.ResourcesConfig.StringResEntryConfig res : stringResources) {
            // Example: strings {a, b} with qualifiers [x, y] give four entries (a/x, b/x, a/y,
            // b/y), while an empty qualifier list gives two entries with a null qualifier.
            if (res.getQualifiers().isEmpty()) {
                addEntries(result, res, null);
            } else {
                for (String qualifier : res.getQualifiers()) {
                    addEntries(result, res, qualifier);
                }
            }
        }
        return result;
    }

    private void addEntries(ArrayList<StringResEntry> result, AppConfigSource.FeatureFlags.ResourcesConfig.StringResEntryConfig res, String qualifier) {
        String description = res.getDescription();
        String plurals = res.getPlurals();
        String source = res.getSource();
        // Entries are added in the iteration order of the strings map.
        for (Map.Entry<String, String> entry : res.getStrings().entrySet()) {
            result.add(
                    new StringResEntry(
                            entry.getKey(),
                            unescape(entry.getValue()),
                            qualifier,
                            plurals,
                            source,
                            description
                    )
            );
        }
    }

    /**
     * Makes one pass with an escaped flag. A backslash followed by n becomes a newline, and a
     * backslash before another backslash or either quote gives that character. Any other character
     * after a backslash is kept without the backslash, so "\t" becomes "t"; for example, the
     * characters a, backslash, n, b become a, newline, b.
     */
    private String unescape(String input) {
        StringBuilder builder = new StringBuilder(input.length());
        boolean escaped = false;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (escaped) {
                escaped = false;
                switch (c) {
                    case '\\':
                        builder.append('\\');
                        break;
                    case '"':
                        builder.append('"');
                        break;
                    case '\'':
                        builder.append('\'');
                        break;
                    case 'n':
                        builder.append('\n');
                        break;
                    default:
                        builder.append(c);
                        break;
                }
            } else if (c == '\\') {
                escaped = true;
            } else {
                builder.append(c);
            }
        }
        // A lone backslash at the very end has nothing to escape, so it is kept as-is.
        if (escaped) {
            builder.append('\\');
        }
        return builder.toString();
    }
}
