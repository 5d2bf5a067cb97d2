/*
 * Command filter that accepts a command when its runtime class is one of the configured classes or
 * a subtype of one. The constructors funnel into the last one, defaulting isImportant to false and
 * wrapping a single class in a one-element array.
 */
package ru.pelraro.serverapi;

import android.content.Context;

import java.util.Arrays;

import ru.pelraro.mailbox.cmd.Command;

public class ClassCommandFilter extends CommandFilter {
    private final Class<?>[] classes;

    public ClassCommandFilter(Context context, Class<?> cls, String storageId, Timestamp timestampHandler) {
        this(context, false, cls, storageId, timestampHandler);
    }

    public ClassCommandFilter(Context context, boolean isImportant, Class<?> cls, String storageId, Timestamp timestampHandler) {
        this(context, isImportant, new Class[] { cls }, storageId, timestampHandler);
    }

    public ClassCommandFilter(Context context, Class<?>[] classes, String storageId, Timestamp timestampHandler) {
        this(context, false, classes, storageId, timestampHandler);
    }

    public ClassCommandFilter(Context context, boolean isImportant, Class<?>[] classes, String storageId, Timestamp timestampHandler) {
        super (context, isImportant, storageId, timestampHandler);
        // Copied so later edits to the caller's array do not change what this filter accepts.
        this.classes = Arrays.copyOf(classes, classes.length);
    }

    @Override
    protected boolean accepts(Command<?, ?> cmd) {
        return isAssignableFromAny(cmd.getClass());
    }

    /**
     * Linear scan that stops at the first match; an empty array accepts nothing. Example: with
     * Command itself configured, every command passes.
     */
    private boolean isAssignableFromAny(Class<?> clazz) {
        for (Class<?> cmd : classes) {
            if (cmd.isAssignableFrom(clazz)) {
                return true;
            }
        }
        return false;
    }
}
