/*
 * Implementations take a possibly null intent and return the new letter's parameters, or null.
 */
package ru.pelraro.logic.share;

import android.content.Intent;
import android.support.annotation.Nullable;

/**
 * Reads the start of a new letter from an intent that asks to write one.
 */
public interface NewMailParametersParser {

    @Nullable
    NewMailParameters parse(@Nullable Intent intent);
}
