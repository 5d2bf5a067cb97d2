/*
 * Read-only view of a native ad: texts, image and icon URLs, rating and its image loader.
 */
package ru.pelraro.logic.content;

import ru.pelraro.imageloader.RemoteImageSource;

public interface NativeBanner {
    String getTitle();

    CharSequence getDescription();

    String getImageUrl();

    String getIconUrl();

    RemoteImageSource getAvatarDownloader();

    CharSequence getCtaTitle();

    double getRating();
}
