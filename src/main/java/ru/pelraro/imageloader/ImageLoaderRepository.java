/*
 * Gives access to per-account, default and avatar image loaders, plus clearing, refreshing, sizing
 * and cancelling across them.
 */
package ru.pelraro.imageloader;

public interface ImageLoaderRepository {

    DiskImageLoader getAvatarLoader();

    ImageLoadApi getAccountLoader(String login);

    ImageLoadingTasks getLoader(String login);

    ImageLoadingTasks removeLoader(String login);

    CachedImageLoader getDefaultLoader();

    void clearCache();

    void refreshAll();

    long getCacheSize();

    void cancelAll();
}
