package ru.pelraro.logic.cmd;

/**
 * Marks the step that opens a command chain; the chain starts its own steps once it finished.
 */
public interface CommandMarker {
}
