/*
 * Immutable value holder: the four values are set once in the constructor and only read
 * afterwards, so a changed notification needs a new instance.
 */
package ru.pelraro.util.signal_indicator;

/**
 * What a signal-level notification shows: its id, icon, text and title.
 */
public class NotificationInfo {
    private final int mId;
    private final int mIcon;
    private final String mText;
    private final String mTitle;

    public NotificationInfo(int id, int icon, String text, String title) {
        mId = id;
        mIcon = icon;
        mText = text;
        mTitle = title;
    }

    public int getId() {
        return mId;
    }

    public int getIcon() {
        return mIcon;
    }

    public String getText() {
        return mText;
    }

    public String getTitle() {
        return mTitle;
    }
}
