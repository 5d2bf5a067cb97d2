/*
 * Serializable base for a named edit action. It holds an EditorFactory and a name, and subclasses
 * carry out the action in execute using a data manager, a completion callback handler and an
 * access callback.
 */
package ru.pelraro.logic.content.impl;

import java.io.Serializable;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.MailContentApi;

public abstract class EditOperation implements Serializable {
    private static final long serialVersionUID = -4402474481678825364L;

    /**
     * Both fields are serialized with the operation, so a non-null EditorFactory must itself be
     * serializable for the operation to serialize.
     */
    private EditorFactory mEditorFactory;
    private String mName;

    protected EditOperation(EditorFactory editorFactory, String name) {
        mEditorFactory = editorFactory;
        mName = name;
    }

    public EditorFactory getEditorFactory() {
        return mEditorFactory;
    }

    public String getName() {
        return mName;
    }

    public abstract void execute(CommonDataManager dataManager, MailContentApi.CallbackHandler<MailContentApi.CompletedCallback> handler, AccessCallBackHolder accessCallBack) throws AccessibilityException;
}
