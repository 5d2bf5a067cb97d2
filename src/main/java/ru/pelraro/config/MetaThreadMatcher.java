/*
 * Maps a meta-thread id to a Configuration.MetaThreadStatus by testing the text after its '@'
 * against three patterns. resolveStatus extracts that value and tries the settings pattern first,
 * then the UI-flag pattern, then the debug pattern; the first full match decides the status. No
 * match, or no usable value, gives the default status passed to the constructor.
 */
package ru.pelraro.config;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.regex.Pattern;

public class MetaThreadMatcher {

    private final Pattern settingsPattern;

    private final Pattern debugPattern;

    private final Pattern uiFlagPattern;

    private final Configuration.MetaThreadStatus defaultStatus;

    public MetaThreadMatcher(@NonNull Pattern settingsPattern, @NonNull Pattern debugPattern, @NonNull Pattern uiFlagPattern, Configuration.MetaThreadStatus defaultStatus) {
        this.settingsPattern = settingsPattern;
        this.debugPattern = debugPattern;
        this.uiFlagPattern = uiFlagPattern;
        this.defaultStatus = defaultStatus;
    }

    public Configuration.MetaThreadStatus resolveStatus(@NonNull String metaThreadId) {
        Configuration.MetaThreadStatus result = defaultStatus;
        String configType = extractValue(metaThreadId);
        if (!TextUtils.isEmpty(configType)) {
            if (settingsPattern.matcher(configType).matches()) {
                result = Configuration.MetaThreadStatus.FORCE_ENABLED;
            } else if (uiFlagPattern.matcher(configType).matches()) {
                result = Configuration.MetaThreadStatus.USE_UI_FLAG;
            } else if (debugPattern.matcher(configType).matches()) {
                result = Configuration.MetaThreadStatus.FORCE_DISABLED;
            }
        }
        return result;
    }

    @Nullable
    private String extractValue(@NonNull String meta) {
        // Example: "id@ x " splits into two parts and yields "x"; "a@b@c" gives three parts and
        // "abc@" only one, because split drops trailing empty strings, so both yield null.
        String[] split = meta.split("@");
        return split.length == 2 ? split[1].trim() : null;
    }
}
