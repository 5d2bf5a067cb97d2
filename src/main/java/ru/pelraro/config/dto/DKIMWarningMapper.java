/*
 * Turns a config string into a DKIMWarning constant by upper-casing it with the English locale. An
 * unknown name throws IllegalArgumentException instead of falling back to a default.
 */
package ru.pelraro.config.dto;

import java.util.Locale;

import ru.pelraro.config.Configuration;

public class DKIMWarningMapper {
    public Configuration.DKIMWarning toDkimWarning(String value) {
        return Configuration.DKIMWarning.valueOf(value.toUpperCase(Locale.ENGLISH));
    }
}
