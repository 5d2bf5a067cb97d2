/*
 * Enum with two constants and no behaviour of its own; callers branch on which one is set.
 */
package ru.pelraro.logic.content;

/**
 * How an attachment goes with a letter: in the letter itself, or uploaded to the cloud and sent
 * as a link.
 */
public enum UploadType {
    DEFAULT,
    CLOUD
}
