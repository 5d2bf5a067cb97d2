/*
 * Creates the two concrete edit operations: one that marks content as spam and one that runs the
 * editor's plain execute, both sharing this factory's EditorFactory. Each call returns a new
 * operation object.
 */
package ru.pelraro.logic.content.impl;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.ContentBuilder;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.MailContentApi;

public class EditOperationFactory {
    private final EditorFactory editorFactory;

    public EditOperationFactory(EditorFactory editorFactory) {
        this.editorFactory = editorFactory;
    }

    public EditOperation createSpamOperation() {
        return new SpamEditOperation(editorFactory);
    }

    public EditOperation createUnsubscribeOperation() {
        return new UnsubscribeEditOperation(editorFactory);
    }

    /**
     * Named "unsubscr". On each execute it asks the factory for a fresh editor on the given data
     * manager, attaches the handler and access callback, then calls execute.
     */
    private static class UnsubscribeEditOperation extends EditOperation {
        private static final long serialVersionUID = -7330132711411186776L;

        protected UnsubscribeEditOperation(EditorFactory editorFactory) {
            super(editorFactory, "unsubscr");
        }

        @Override
        public void execute(CommonDataManager dataManager, MailContentApi.CallbackHandler<MailContentApi.CompletedCallback> handler, AccessCallBackHolder accessCallBack) throws AccessibilityException {
            ((ContentBuilder) getEditorFactory().edit(dataManager)
                    .withHandler(handler)
                    .withAccessCallBack(accessCallBack))
                    .execute();
        }
    }

    /**
     * Named "markSpam". It uses the same chain as the unsubscribe operation but ends with
     * markSpam, and the Undoable that markSpam returns is discarded.
     */
    private static class SpamEditOperation extends EditOperation {
        private static final long serialVersionUID = 5887466683341467451L;

        protected SpamEditOperation(EditorFactory editorFactory) {
            super(editorFactory, "markSpam");
        }

        @Override
        public void execute(CommonDataManager dataManager, MailContentApi.CallbackHandler<MailContentApi.CompletedCallback> handler, AccessCallBackHolder accessCallBack) throws AccessibilityException {
            ((ContentBuilder) getEditorFactory().edit(dataManager)
                    .withHandler(handler)
                    .withAccessCallBack(accessCallBack))
                    .markSpam();
        }
    }
}
