package ru.pelraro.util;

import android.content.Context;

import ru.pelraro.utils.Locator;

/**
 * Sizes worked out from the device's screen at start-up (see SetUpSnippetSize): how long a mail
 * snippet may be, and how many mail items fit on a screen, which bounds how many are loaded,
 * checked locally and kept queued at a time.
 */
public class AppComponents {
    private final int mMaxSnippetLength;
    private final int mItemsPerScreen;

    public AppComponents(int maxSnippetLength, int itemsPerScreen) {
        mMaxSnippetLength = maxSnippetLength;
        mItemsPerScreen = itemsPerScreen;
    }

    public static AppComponents from(Context context) {
        return Locator.from(context).locate(AppComponents.class);
    }

    public AppComponents get() {
        return this;
    }

    public AppComponents getComponent() {
        return this;
    }

    public int getMaxSnippetLength() {
        return mMaxSnippetLength;
    }

    public int getLoadLimit() {
        return mItemsPerScreen;
    }

    public int getLocalCount() {
        return mItemsPerScreen;
    }

    public int getMaxQueueSize() {
        return mItemsPerScreen;
    }

    @Override
    public String toString() {
        return "AppComponents{maxSnippetLength=" + mMaxSnippetLength + ", itemsPerScreen=" + mItemsPerScreen + '}';
    }
}
