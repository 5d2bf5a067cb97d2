/*
 * Read-only download and request counts, plus an id column string.
 */
package ru.pelraro.logic.content;

public interface DownloadInfo {

    String getIdColumn();

    int getTimesDownloaded();

    int getTimesRequested();

}
