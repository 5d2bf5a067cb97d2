/*
 * Always returns null, so callers must handle a missing link.
 */
package ru.pelraro.util;

import android.support.annotation.Nullable;

/**
 * The link to the audience measurement opt-out page for the About screen. No measurement agent
 * is part of this build, so there is no page to opt out of and no link.
 */
public class NielsenOptOutProvider {

    @Nullable
    public String getOptOutUrl() {
        return null;
    }
}
