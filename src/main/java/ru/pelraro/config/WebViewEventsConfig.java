/*
 * Value object for web view event logging settings: an on/off flag, a pattern for log tags and a
 * list of fallback tags. Equality and hashing use the pattern's source text rather than the
 * Pattern object.
 */
package ru.pelraro.config;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

public class WebViewEventsConfig {

    private final boolean loggingEnabled;

    private final Pattern logTagRegex;

    private final List<String> ampFallbackLogTags;

    public WebViewEventsConfig(boolean loggingEnabled, Pattern logTagRegex, List<String> ampFallbackLogTags) {
        this.loggingEnabled = loggingEnabled;
        this.logTagRegex = logTagRegex;
        this.ampFallbackLogTags = ampFallbackLogTags;
    }

    public Pattern getLogTagRegex() {
        return logTagRegex;
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public List<String> getAmpFallbackLogTags() {
        return ampFallbackLogTags;
    }

    @Override
    public String toString() {
        return "WebViewEventsConfig{" +
                "mWebViewLoggingEnabled=" + loggingEnabled +
                ", mWebViewLogTagRegex=" + logTagRegex +
                ", mAmpFallbackLogTags=" + Arrays.toString(ampFallbackLogTags.toArray(new String[0])) +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WebViewEventsConfig mRunConfig2 = (WebViewEventsConfig) o;
        // Pattern does not override equals, so the source strings are compared; two patterns with
        // the same text but different flags count as equal.
        return loggingEnabled == mRunConfig2.loggingEnabled
                && Objects.equals(logTagRegex.pattern(), mRunConfig2.logTagRegex.pattern())
                && Objects.equals(ampFallbackLogTags, mRunConfig2.ampFallbackLogTags);
    }

    @Override
    public int hashCode() {
        // Hashes the same three values that equals compares, keeping the two consistent.
        return Objects.hash(loggingEnabled, logTagRegex.pattern(), ampFallbackLogTags);
    }
}
