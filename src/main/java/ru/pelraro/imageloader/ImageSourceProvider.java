/*
 * Supplies RemoteImageSource instances: a default one, one chosen for given parameters and age,
 * and account, web and file sources.
 */
package ru.pelraro.imageloader;

public interface ImageSourceProvider {
    RemoteImageSource getDefaultSource();

    RemoteImageSource getSource(final ImageParameters imageParameters, final long age);

    RemoteImageSource getAccountSource();

    RemoteImageSource getWebSource();

    RemoteImageSource getFileSource();

}
