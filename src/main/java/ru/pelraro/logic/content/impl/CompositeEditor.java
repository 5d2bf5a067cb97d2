/*
 * Fans each editing action (mark, move, spam, not spam, execute) out to every attached content
 * builder, collects their undo objects into one shared UndoableGroup, and logs an analytics event
 * first for some actions. Configuration calls are applied to itself and then to the editors added
 * so far, so editors added later do not get them. Commands passed to submit run through the data
 * manager after one shared delay task, or a no-op, is created. Once the number of completions
 * reaches the number of editors, the task is cancelled if nothing succeeded; otherwise the undo
 * listener is told. Completion is then reported.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.cmd.DelayTask;
import ru.pelraro.data.cmd.database.FolderData;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.cmd.Undoable;
import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.cmd.UndoableGroup;
import ru.pelraro.logic.cmd.UndoableImpl;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.CommandSubmitter;
import ru.pelraro.logic.content.ContentBuilder;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.mailbox.cmd.Cancellable;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.Priority;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "CompositeEditor")
public class CompositeEditor extends UndoableContent<CompositeEditor> implements CommandSubmitter {

    private static final Log log = Log.getLog(CompositeEditor.class);

    /**
     * Order of addition decides call order, and the list size is the completion target checked in
     * onCompletion.
     */
    private final List<ContentBuilder<?>> editors = new ArrayList<>();

    /**
     * Created once in the constructor. Every action adds more undoables to this same group and
     * returns it.
     */
    @NonNull
    private UndoableGroup undoGroup;

    /**
     * Created lazily on first use and then shared by every submit and by the cancel paths.
     */
    @Nullable
    private Cancellable currentCommand;

    /**
     * Counts completions across all submitted commands. This counter and hasSuccess are never
     * reset, so the equality test in onCompletion matches only when the count first reaches the
     * editor count.
     */
    private int completedCount;
    private boolean hasSuccess;

    public CompositeEditor(Context context, CommonDataManager dataManager) {
        super(context, dataManager);
        undoGroup = new UndoableGroup(getContext());
        // Attaching this listener is what lets a cancelled undo also cancel the delay task.
        undoGroup.attach(new UndoGroupListener());
    }

    public void addEditor(@NonNull ContentBuilder<? extends ContentBuilder<?>> editor) {
        // The list keeps what attachTo returns, not the argument itself.
        editors.add(editor.attachTo(this));
    }

    @Override
    public Undoable mark(MarkOperation operation) throws AccessibilityException {
        for (ContentBuilder<?> editor : editors) {
            undoGroup.add(editor.mark(operation));
        }
        return undoGroup;
    }

    @Override
    public Undoable moveToFolder(long folderId) throws AccessibilityException {
        // 500002 is the trash folder, -1 stands for permanent removal
        if (folderId == 500002L) {
            trackMoveToBin();
        } else if (folderId == -1L) {
            trackDelete();
        }
        // The analytics event is logged before any editor runs, so it is recorded even if an
        // editor throws AccessibilityException. Folder ids other than the two above log nothing.
        for (ContentBuilder<?> editor : editors) {
            undoGroup.add(editor.moveToFolder(folderId));
        }
        return undoGroup;
    }

    @Override
    public Undoable markSpam() throws AccessibilityException {
        trackMarkSpam();
        for (ContentBuilder<?> editor : editors) {
            undoGroup.add(editor.markSpam());
        }
        return undoGroup;
    }

    @Override
    public Undoable markNoSpam() throws AccessibilityException {
        trackMarkNoSpam();
        for (ContentBuilder<?> editor : editors) {
            undoGroup.add(editor.markNoSpam());
        }
        return undoGroup;
    }

    public CompositeEditor executeAll() throws AccessibilityException {
        // Every execute is logged as an unsubscribe event, whatever the editors actually do.
        trackUnsubscribe();
        for (ContentBuilder<?> each : editors) {
            each.execute();
        }
        return this;
    }

    @Override
    public CompositeEditor withAccessCallBack(AccessCallBackHolder accessCallback) {
        // Settings are copied to the editors present now; editors added afterwards keep their own
        // settings.
        super.withAccessCallBack(accessCallback);
        for (ContentBuilder<?> each : editors) {
            each.withAccessCallBack(accessCallback);
        }
        return this;
    }

    public CompositeEditor attachUndoListener(UndoPreparedListener undoListener) {
        if (undoListener != null) {
            // The undo group is registered with the holder only for a non-null listener, but the
            // listener, null or not, is still passed to the base class.
            getDataManager().getUndoHolder().setUndo(undoGroup);
        }
        return super.setUndoPreparedListener(undoListener);
    }

    @Override
    public CompositeEditor withoutPinAccessCheck() {
        super.withoutPinAccessCheck();
        for (ContentBuilder<?> e : editors) {
            e.withoutPinAccessCheck();
        }
        return this;
    }

    @Override
    public CompositeEditor withoutAccessCheck(long folderId) {
        super.withoutAccessCheck(folderId);
        for (ContentBuilder<?> e : editors) {
            e.withoutAccessCheck(folderId);
        }
        return this;
    }

    @Override
    public CompositeEditor withCustomProfile(MailboxProfile profile) {
        super.withCustomProfile(profile);
        for (ContentBuilder<?> e : editors) {
            e.withCustomProfile(profile);
        }
        return this;
    }

    @Override
    public <T> Undoable submit(Command<?, ?> command, Class<T> expectedResultType) {
        final UndoableImpl<T> result = new UndoableImpl<T>(getContext(), expectedResultType);
        // Called for its side effect: the shared delay task is started before the first command
        // executes. The returned value is ignored.
        getCancellable();
        getDataManager().execute(command, createCallback(result));
        return result;
    }

    private Cancellable getCancellable() {
        if (currentCommand == null) {
            if (isUndoListenerSet()) {
                // With an undo listener, a DelayTask lasting the configured undo delay is run at
                // HIGH priority through the RequestArbiter. Otherwise a no-op is used, so later
                // cancel calls do nothing.
                currentCommand = new DelayTask(BaseSettingsActivity.getUndoDelay(getContext()))
                        .execute(RequestArbiter.getInstance(getContext()), Priority.HIGH);
            } else {
                currentCommand = new NoOpCancellable();
            }
        }
        return currentCommand;
    }

    private void onCompletion(CompletionStatus status) {
        // The status is OR-accumulated, so one OK among many completions counts as success.
        hasSuccess |= status == CompletionStatus.OK;
        completedCount++;
        // For example, with 3 editors reporting FAILED, OK, FAILED, the third call finds
        // hasSuccess true, notifies undo-prepared, then reports completion. If all three fail, the
        // delay task is cancelled instead.
        if (completedCount == editors.size()) {
            if (!hasSuccess) {
                getCancellable().cancel();
            } else {
                notifyUndoPrepared();
            }
            notifyCompleted();
        }
    }

    private void notifyUndoPrepared() {
        UndoPreparedListener undoPreparedListener = getUndoPreparedListener();
        if (undoPreparedListener != null) {
            undoPreparedListener.onUndoPrepared();
        }
    }

    private void notifyCompleted() {
        // Nothing happens when no completion handler was set; otherwise onCompleted is delivered
        // through the handler.
        MailContentApi.CallbackHandler<MailContentApi.CompletedCallback> completedCallBack = getCallback();
        if (completedCallBack != null) {
            completedCallBack.handle(new MailContentApi.ValueConsumer<MailContentApi.CompletedCallback>() {
                @Override
                public void call(MailContentApi.CompletedCallback value) {
                    value.onCompleted();
                }
            });
        }
    }

    private DataManagerCallback createCallback(UndoableImpl<?> dataCommand) {
        // A new callback per submit, built from the access holder, profile and data manager
        // current at that moment.
        return new DataManagerCallback(getAccessCallBackHolder(), getMailboxContext().getProfile(), getDataManager(), dataCommand);
    }

    /**
     * This and the other track methods log their event with an empty parameter map, and only when
     * the context is not an AnalyticsContext.
     */
    @Analytics
    private void trackMarkSpam() {
        Context context = getContext();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("EditorMarkSpam_Action", params);
        }
    }

    @Analytics
    private void trackMarkNoSpam() {
        Context context = getContext();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("EditorMarkNoSpam_Action", params);
        }
    }

    @Analytics
    private void trackMoveToBin() {
        Context context = getContext();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("EditorMoveToBin_Action", params);
        }
    }

    @Analytics
    private void trackDelete() {
        Context context = getContext();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("EditorDelete_Action", params);
        }
    }

    @Analytics
    private void trackUnsubscribe() {
        Context context = getContext();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("EditorUnsubscribe_Action", params);
        }
    }


    /**
     * Stands in when no undo listener is set, so getCancellable never returns null.
     */
    private static class NoOpCancellable implements Cancellable {
        @Override
        public void cancel() {}
    }

    private class DataManagerCallback extends DefaultDataManagerImpl.UnconditionalCommandCallback {

        private final UndoableImpl<?> dataCommand;

        public DataManagerCallback(AccessCallBackHolder accessCallBackHolder, MailboxProfile profile, MailContentApi api, UndoableImpl<?> dataCommand) {
            super(accessCallBackHolder, profile, api, null);
            this.dataCommand = dataCommand;
        }

        @Override
        public void onCommandComplete(Command command) {
            @SuppressWarnings("unchecked") CommandStatus result = (CommandStatus) command.getResult();
            if (result instanceof CommandStatus.OK) {
                // Only an OK status stores undo data, cast to FolderData, into the UndoableImpl
                // that submit returned.
                dataCommand.setUndoData((FolderData) result.getData());
                onCompletion(CompletionStatus.OK);
            } else {
                onCompletion(CompletionStatus.FAILED);
            }
            // The base handling runs after onCompletion, so this editor's completion and undo
            // notifications fire first.
            super.onCommandComplete(command);
        }

    }

    private class UndoGroupListener implements UndoPreparedListener {

        private static final long serialVersionUID = 4334801952315451904L;

        @Override
        public void onUndoPrepared() {
            log.d("onUndoPrepared");
        }

        @Override
        public void onUndoCancelled() {
            log.d("onUndoCancelled");
            // Cancelling the undo also cancels the delay task, creating one first if none exists
            // yet. The listener then detaches so it cannot fire again.
            getCancellable().cancel();
            undoGroup.detach(this);
        }

        @Override
        public void onUndoRun(@NonNull Context context) {
            log.d("onUndoRun");
        }
    }

    private enum CompletionStatus {
        OK, FAILED
    }

    @Override
    public CompositeEditor withUndoListener(UndoPreparedListener undoListener) {
        return attachUndoListener(undoListener);
    }

    @Override
    public ContentBuilder execute() throws AccessibilityException {
        return executeAll();
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled();
    }

    @Override
    public UndoPreparedListener getUndoPreparedListener() {
        return super.getUndoPreparedListener();
    }

    @Override
    public CompositeEditor setUndoPreparedListener(UndoPreparedListener undoListener) {
        // Routed through attachUndoListener, so both ways of setting the listener register the
        // undo group with the holder.
        return attachUndoListener(undoListener);
    }

}
