/*
 * Implements EditOperationContext as an immutable value: the folder array is copied on the way in
 * and on the way out, and the shorter constructors fill in an empty folder list and false flags.
 */
package ru.pelraro.logic.content;

import java.util.Arrays;

/**
 * The folders and newsletter mark of the items being edited, and whether the edit runs without
 * asking the user first.
 */
public class EditOperationContextImpl implements EditOperationContext {

    private static final long serialVersionUID = 1L;

    private final long[] folders;
    private final boolean newsletters;
    private final boolean skipConfirmation;

    public EditOperationContextImpl() {
        this(new long[0], false, false);
    }

    public EditOperationContextImpl(boolean newsletters) {
        this(new long[0], newsletters, false);
    }

    public EditOperationContextImpl(long[] folders, boolean newsletters) {
        this(folders, newsletters, false);
    }

    public EditOperationContextImpl(long[] folders, boolean newsletters, boolean skipConfirmation) {
        // Copying keeps later changes to the caller's array out of this object; a null array
        // throws NullPointerException here.
        this.folders = Arrays.copyOf(folders, folders.length);
        this.newsletters = newsletters;
        this.skipConfirmation = skipConfirmation;
    }

    @Override
    public long[] getFolders() {
        // Each call returns a fresh copy, so editing the result never alters the stored folders.
        return Arrays.copyOf(folders, folders.length);
    }

    @Override
    public boolean hasNewsletters() {
        return newsletters;
    }

    public boolean isSkipConfirmation() {
        return skipConfirmation;
    }
}
