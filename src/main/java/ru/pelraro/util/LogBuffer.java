/*
 * A read-only view of recent log lines, as a list of strings.
 */
package ru.pelraro.util;

import java.util.List;

/**
 * The latest log lines kept in memory, oldest first, e.g. for a crash report.
 */
public interface LogBuffer {
    List<String> getEntries();
}
