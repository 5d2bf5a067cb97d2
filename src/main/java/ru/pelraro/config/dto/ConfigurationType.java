/*
 * Lists the configuration sources, each with a priority number, a content file name and a flag for
 * whether it can be downloaded.
 */
package ru.pelraro.config.dto;

public enum ConfigurationType {
    SETTINGS(0, "settings_override_content", false),
    OMICRON(1, "omicron_configuration_content", true),
    RB(2, "configuration_content", true),
    /**
     * ETALON has the largest int priority, a null file name and is not downloadable, so
     * getFileName returns null for it.
     */
    ETALON(Integer.MAX_VALUE, null, false);

    private final int mPriority;
    private final String mFileName;
    private final boolean mDownloadable;

    ConfigurationType(int priority, String fileName, boolean downloadable) {
        mPriority = priority;
        mFileName = fileName;
        mDownloadable = downloadable;
    }

    public int getPriority() {
        return mPriority;
    }

    public String getFileName() {
        return mFileName;
    }

    public boolean isDownloadable() {
        return mDownloadable;
    }
}
