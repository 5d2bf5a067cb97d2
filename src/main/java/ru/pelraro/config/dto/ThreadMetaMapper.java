/*
 * Builds a MetaThreadMatcher from the meta status section, made of three regexes for
 * force-enabled, force-disabled and UI-flag matching plus a default MetaThreadStatus.
 */
package ru.pelraro.config.dto;

import android.support.annotation.NonNull;

import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.MetaThreadMatcher;
import ru.pelraro.mailapp.AppConfigSource.FeatureFlags;

public class ThreadMetaMapper {

    public MetaThreadMatcher toMetaThread(FeatureFlags.MetaSource meta) {
        final FeatureFlags.MetaSource.MetaThreadSource metaThreadSource = meta.getStatus();
        // The policy string is upper-cased with an English locale before valueOf, which throws
        // IllegalArgumentException if no constant matches.
        final Configuration.MetaThreadStatus metaThreadStatus = Configuration.MetaThreadStatus.valueOf(metaThreadSource.getDefaultPolicy().toUpperCase(Locale.ENGLISH));
        return new MetaThreadMatcher(compilePattern(metaThreadSource.getForceEnabled()), compilePattern(metaThreadSource.getForceDisabled()), compilePattern(metaThreadSource.getUseUiFlag()), metaThreadStatus);
    }

    /**
     * A malformed regex falls back to an empty pattern instead of throwing, so one bad entry does
     * not stop the matcher from being built.
     */
    private Pattern compilePattern(@NonNull String pattern) {
        try {
            return Pattern.compile(pattern);
        } catch (PatternSyntaxException e) {
            return Pattern.compile("");
        }
    }
}
