/*
 * Resolves resource keys to strings: plain keys under a Configuration, with a nullable fallback,
 * plus drawable and string entries; also offers clear.
 */
package ru.pelraro.data.cache;

import android.content.res.Configuration;
import android.support.annotation.Nullable;

import ru.pelraro.logic.content.DrawableResEntry;
import ru.pelraro.logic.content.StringResEntry;

public interface ResourceNameResolver {
    @Nullable String resolveString(String key, Configuration config);
    String resolveDrawable(DrawableResEntry entry);
    String resolveStringEntry(StringResEntry entry);

    void clear();

    @Nullable
    String resolveFallback(String key, Configuration config);
}
