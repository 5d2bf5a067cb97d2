/*
 * Memoizes two per-row strings, avatar URLs and formatted dates, in hash maps so that rebinding
 * rows does not recompute them. Entries are only ever added, never removed.
 */
package ru.pelraro.ui.fragments.adapter.holder.renderer;

import android.content.Context;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ru.pelraro.imageloader.AvatarUrlSource;
import ru.pelraro.util.DateFormatter;
import ru.pelraro.utils.Locator;

class ItemStringCache {
    private Map<String, String> textCache = new HashMap<>();
    private Map<Date, String> dateCache = new HashMap<>();


    String getFormattedText(Context context, String senderName, String email,int avatarSize) {
        // The key is plain concatenation: for example, name "Ann", email "a@x" and size 40 give
        // the key "Anna@x40".
        String cacheKey = senderName + email + avatarSize;
        if (!textCache.containsKey(cacheKey)) {
            AvatarUrlSource provider = Locator.from(context).locate(AvatarUrlSource.class);
            String avatarUrl = provider.buildAvatarUrl(email, senderName, avatarSize);
            textCache.put(cacheKey, avatarUrl);
        }
        return textCache.get(cacheKey);
    }

    String formatDate(Context context, Date date) {
        // Dates are keyed by Date equality, which compares the millisecond value.
        if (!dateCache.containsKey(date)) {
            final long time = date.getTime();
            final String formatDate;
            // A time of -1000 ms is stored as an empty string instead of a formatted date.
            if (time == -1000) {
                formatDate = "";
            } else {
                formatDate = DateFormatter.getInstance().format(date.getTime(), context);
            }
            dateCache.put(date, formatDate);
        }
        return dateCache.get(date);
    }
}
