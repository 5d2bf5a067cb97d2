/*
 * Passes the non-null config string straight to GibddPlateSkin.from, which holds the conversion
 * rules.
 */
package ru.pelraro.config.dto;

import android.support.annotation.NonNull;

import ru.pelraro.config.Configuration;

public class GibddPlateSkinMapper {
    public Configuration.GibddPlateSkin toGibddPlateSkin(@NonNull String value) {
        return Configuration.GibddPlateSkin.from(value);
    }
}
