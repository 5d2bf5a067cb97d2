/*
 * Presents the confirmation of an EditOperation over a set of mails and threads. onLoadRequested
 * queues two requests through the MailboxController: one loads sender names and one counts
 * messages by sender. Each request is a static nested PresenterAccessEvent whose call handler
 * forwards results to a private notify method and on to ConfirmCallbacks. onConfirm queues the
 * edit itself the same way and, when asked to keep the operation, also masks the senders through
 * the data manager. onCancel sends no request and only asks the callbacks to dismiss.
 */
package ru.pelraro.ui.presentation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessDeniedListener;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.EditOperation;
import ru.pelraro.ui.fragments.mailbox.MailboxController;
import ru.pelraro.ui.fragments.mailbox.MailboxScreen;
import ru.pelraro.ui.fragments.mailbox.PresenterAccessEvent;

public class OperationConfirmPresenterImpl implements MailboxScreen, ConfirmActions {
    private final CommonDataManager dataManager;
    private final ConfirmCallbacks callbacks;
    private final EditOperation operation;
    /**
     * The same flag goes both to the message count request and to maskSenders.
     */
    private final boolean newslettersOnly;
    private final MailboxController view;
    /**
     * Exposed as this screen's authenticator; the getter is annotated nullable and the constructor
     * doesn't check the value.
     */
    private final AccessDeniedListener filter;

    public OperationConfirmPresenterImpl(CommonDataManager dataManager, ConfirmCallbacks callbacks, EditOperation operation,
                                         MailboxController view, AccessDeniedListener filter, boolean newslettersOnly) {
        this.dataManager = dataManager;
        this.callbacks = callbacks;
        this.operation = operation;
        this.view = view;
        this.filter = filter;
        this.newslettersOnly = newslettersOnly;
    }

    @Nullable
    @Override
    public AccessDeniedListener getAuthenticator() {
        return filter;
    }

    @NonNull
    @Override
    public MailboxController getController() {
        return view;
    }

    private CommonDataManager getDataManager() {
        return dataManager;
    }

    @Override
    public void onLoadRequested() {
        // The two requests are independent, and each reports through its own callback methods.
        // Loading is finished only after both onSenderNamesCompleted and onCountCompleted have
        // arrived.
        view.execute(new GetSenderNamesEvent(this, operation.getEditorFactory()));
        view.execute(new CountMessagesEvent(this, operation.getEditorFactory(), newslettersOnly));
    }

    private void notifySenderNamesLoaded(String[] names) {
        callbacks.onSenderNamesLoaded(names);
    }

    private void notifySenderNamesCompleted() {
        callbacks.onSenderNamesCompleted();
    }

    /**
     * The people value is passed as current and the count as total to onCountProgress.
     */
    private void notifyCountProgress(int people, int count) {
        callbacks.onCountProgress(people, count);
    }

    private void notifyCountCompleted() {
        callbacks.onCountCompleted();
    }

    @Override
    public void onConfirm(boolean keepOperation) {
        // The edit is queued first. maskSenders then runs directly on the data manager, without
        // going through the controller and without waiting for onEditCompleted.
        view.execute(new EditOperationEvent(this, operation));
        if (keepOperation) {
            // Uses the same mail and thread ids that the name and count requests read from the
            // operation's editor factory.
            getDataManager().maskSenders(operation.getEditorFactory().getMailsIds(),
                    operation.getEditorFactory().getThreadsIds(), newslettersOnly);
        }
    }

    @Override
    public void onCancel() {
        callbacks.onDismissRequested();
    }

    private void notifyEditCompleted() {
        callbacks.onEditCompleted();
    }

    /**
     * Being static, the event holds no implicit reference to the presenter. It reaches the
     * presenter through getOwnerOrThrow when it runs, and through the presenter argument of
     * getCallHandler when results arrive.
     */
    private static class GetSenderNamesEvent extends PresenterAccessEvent<OperationConfirmPresenterImpl,
            MailContentApi.ArrayCallback> {

        private static final long serialVersionUID = 4174572970421544716L;
        /**
         * Holds the factory itself, so the mail and thread ids are read from it only when access
         * runs.
         */
        private final EditorFactory mEditorFactory;

        private GetSenderNamesEvent(OperationConfirmPresenterImpl owner, EditorFactory editorFactory) {
            super(owner);
            mEditorFactory = editorFactory;
        }

        @Override
        public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
            getOwnerOrThrow().getDataManager().loadSenderNames(callBackHolder, mEditorFactory.getMailsIds(),
                    mEditorFactory.getThreadsIds(), this);
        }

        @NonNull
        @Override
        protected MailContentApi.ArrayCallback getCallHandler(@NonNull final OperationConfirmPresenterImpl presenter) {
            return new MailContentApi.ArrayCallback() {
                @Override
                public void onArrayReceived(String[] senderNames) {
                    presenter.notifySenderNamesLoaded(senderNames);
                }

                @Override
                public void onCompleted() {
                    presenter.notifySenderNamesCompleted();
                }
            };
        }
    }

    private static class CountMessagesEvent extends PresenterAccessEvent<OperationConfirmPresenterImpl,
            MailContentApi.ProgressCallback> {

        private static final long serialVersionUID = 4174572970421544716L;

        private final boolean mIsNewslettersOnly;
        private final EditorFactory mEditorFactory;

        private CountMessagesEvent(OperationConfirmPresenterImpl owner, EditorFactory editorFactory, boolean newslettersOnly) {
            super(owner);
            mIsNewslettersOnly = newslettersOnly;
            mEditorFactory = editorFactory;
        }

        @Override
        public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
            // Differs from the sender-name request only in the newsletters-only flag it passes
            // along.
            getOwnerOrThrow().getDataManager().countMessagesBySenders(callBackHolder, mEditorFactory.getMailsIds(),
                    mEditorFactory.getThreadsIds(), mIsNewslettersOnly, this);
        }

        @NonNull
        @Override
        protected MailContentApi.ProgressCallback getCallHandler(@NonNull final OperationConfirmPresenterImpl presenter) {
            return new MailContentApi.ProgressCallback() {
                @Override
                public void onProgress(int people, int messages) {
                    presenter.notifyCountProgress(people, messages);
                }

                @Override
                public void onCompleted() {
                    presenter.notifyCountCompleted();
                }
            };
        }
    }

    /**
     * Runs the edit operation itself against the owner's data manager; its only result is a
     * completion, reported as onEditCompleted.
     */
    private static class EditOperationEvent extends PresenterAccessEvent<OperationConfirmPresenterImpl, MailContentApi.CompletedCallback> {
        private static final long serialVersionUID = 4174572970421544716L;

        private final EditOperation mOperation;

        private EditOperationEvent(OperationConfirmPresenterImpl owner, EditOperation operation) {
            super(owner);
            mOperation = operation;
        }

        @Override
        public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
            mOperation.execute(getOwnerOrThrow().getDataManager(), this, callBackHolder);
        }

        @NonNull
        @Override
        protected MailContentApi.CompletedCallback getCallHandler(@NonNull final OperationConfirmPresenterImpl presenter) {
            return new MailContentApi.CompletedCallback() {
                @Override
                public void onCompleted() {
                    presenter.notifyEditCompleted();
                }
            };
        }
    }
}
