/*
 * Holds translated string entries with an optional locale; translations read from disk carry a
 * null locale.
 */
package ru.pelraro.config.translation;

import android.support.annotation.Nullable;

import java.util.Collection;

import ru.pelraro.logic.content.StringResEntry;

public class Translations {

    private final Collection<StringResEntry> entries;

    @Nullable
    private final String locale;

    public Translations(Collection<StringResEntry> entries, @Nullable String locale) {
        this.entries = entries;
        this.locale = locale;
    }

    public Collection<StringResEntry> getEntries() {
        return entries;
    }

    @Nullable
    public String getLocale() {
        return locale;
    }
}
