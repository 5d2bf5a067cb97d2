package ru.pelraro.filemanager;

/**
 * A screen that lets media be chosen.
 */
public interface BaseBrowser {

    /**
     * True when more than one file may be chosen.
     */
    boolean isMultiSelectEnabled();
}
