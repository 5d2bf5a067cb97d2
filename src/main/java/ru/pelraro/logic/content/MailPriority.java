/*
 * Mail priority levels, each with an icon resource id and a visibility flag. A parser maps a
 * numeric header value to a level.
 */
package ru.pelraro.logic.content;

import android.support.annotation.NonNull;

import com.my.mail.R;

public enum MailPriority {
    HIGH(R.drawable.ic_list_important, true),
    /**
     * NORMAL shows no icon, so its id is never used while mVisible is false.
     */
    NORMAL(-1, false),
    LOW(R.drawable.ic_list_no_important, true);
    private final int mImageResId;

    private final boolean mVisible;

    MailPriority(int iconResId, boolean visible) {
        mImageResId = iconResId;
        mVisible = visible;
    }

    public int getIconImageResId() {
        return mImageResId;
    }

    public boolean isIconVisible() {
        return mVisible;
    }

    static public class PriorityParser {
        public @NonNull
        MailPriority fromHeaderValue(int value) {
            switch (value) {
                case 1:
                    return HIGH;
                case 5:
                    return LOW;
                default:
                    return NORMAL;
            }
        }
    }
}
