/*
 * Base for commands that report a dialog outcome either to a target fragment's onActivityResult or
 * to a DialogResultReceiver. Their arguments live in one Bundle built by the nested static
 * helpers, each adding one key on top of the previous one. The getters read the editor factory and
 * move-dialog factory back out of it. The Builder validates its inputs, assembles that Bundle and
 * hands everything to a subclass's create; refresh then delivers RESULT_OK and calls onCompleted.
 */
package ru.pelraro.logic.content.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.io.Serializable;

import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.Refreshable;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.EntityAction;
import ru.pelraro.ui.dialogs.MoveCompleteDialogAbstractFactory;
import ru.pelraro.ui.dialogs.ResultReceiverDialog.DialogResultReceiver;
import ru.pelraro.ui.fragments.mailbox.UndoStringProvider;

public abstract class DialogResultCommand implements Refreshable {
    private final Bundle args;
    private final RequestCode requestCode;
    /**
     * When the target holds a fragment, results go to it and resultReceiver is not used.
     */
    @Nullable
    private final FragmentTarget target;
    @Nullable
    private final FragmentManager fragmentManager;
    @Nullable
    private final DialogResultReceiver resultReceiver;

    /**
     * Stores the values as given; Builder.build is where they are checked.
     */
    protected DialogResultCommand(Bundle args, RequestCode requestCode, @Nullable FragmentTarget target,
                                  @Nullable DialogResultReceiver resultReceiver, @Nullable FragmentManager fragmentManager) {
        this.args = args;
        this.requestCode = requestCode;
        this.target = target;
        this.resultReceiver = resultReceiver;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Each helper below extends the previous one's Bundle, so moveUndoArgs yields all five keys:
     * folder_id, editor_factory, undo_messages_provider, move_dialog_factory and
     * extra_undo_prepared_listener.
     */
    protected static Bundle folderArgs(long folderId) {
        Bundle args = new Bundle();
        args.putLong("folder_id", folderId);
        return args;
    }

    protected static Bundle editorArgs(long folderId, EditorFactory factory) {
        Bundle args = folderArgs(folderId);
        args.putSerializable("editor_factory", factory);
        return args;
    }

    protected static Bundle undoArgs(long folderId, EditorFactory factory, UndoStringProvider provider) {
        Bundle args = editorArgs(folderId, factory);
        args.putSerializable("undo_messages_provider", provider);
        return args;
    }

    protected static Bundle moveArgs(long folderId, EditorFactory factory, UndoStringProvider provider, MoveCompleteDialogAbstractFactory moveDialogFactory) {
        Bundle args = undoArgs(folderId, factory, provider);
        args.putSerializable("move_dialog_factory", moveDialogFactory);
        return args;
    }

    protected static Bundle moveUndoArgs(long folderId, EditorFactory factory, UndoStringProvider provider, UndoPreparedListener listener, MoveCompleteDialogAbstractFactory moveDialogFactory) {
        Bundle args = moveArgs(folderId, factory, provider, moveDialogFactory);
        args.putSerializable("extra_undo_prepared_listener", listener);
        return args;
    }

    /**
     * Build rejects a null editor factory, so for commands made by the Builder this is non-null.
     */
    protected EditorFactory getEditorFactory() {
        Bundle args = getArgs();
        return (EditorFactory) args.getSerializable("editor_factory");
    }

    protected MoveCompleteDialogAbstractFactory getMoveDialogFactory() {
        return (MoveCompleteDialogAbstractFactory) getArgs().getSerializable("move_dialog_factory");
    }

    protected EntityAction.Entity getEntity() {
        return getEditorFactory().getEntity();
    }

    /**
     * Final so every subclass reports the same way: the stored editor factory travels back as the
     * editor_factory extra with RESULT_OK, and onCompleted runs only after delivery returns.
     */
    @Override
    public final void refresh() {
        Serializable factory = getArgs().getSerializable("editor_factory");
        deliverResult(Activity.RESULT_OK, new Intent().putExtra("editor_factory", factory), resultReceiver);
        onCompleted();
    }
    @NonNull
    public Bundle getArgs() {
        return args;
    }

    protected void deliverResult(int resultCode, Intent resultData, DialogResultReceiver resultReceiver) {
        // A target set with a null fragment counts as no fragment, so delivery falls back to the
        // receiver; with neither, the result goes nowhere.
        if (getFragment() == null) {
            if (resultReceiver != null) {
                resultReceiver.onDialogResult(requestCode, resultCode, resultData);
            }
        } else {
            getFragment().onActivityResult(getTargetId(), resultCode, resultData);
        }
    }

    @Nullable
    public Fragment getFragment() {
        return target == null ? null : target.fragment;
    }

    private int getTargetId() {
        // Called only when a fragment is present. It assumes target is non-null; a null target
        // code falls back to the request code.
        return target.code != null ? target.code.id() : requestCode.id();
    }

    @Nullable
    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    /**
     * Hook for subclasses, run after refresh delivers its result; empty by default.
     */
    protected void onCompleted() {}

    /**
     * Pairs a fragment with an optional request code that overrides the command's own code for
     * onActivityResult.
     */
    protected static class FragmentTarget {
        private final Fragment fragment;
        private final RequestCode code;

        private FragmentTarget(Fragment fragment, RequestCode code) {
            this.fragment = fragment;
            this.code = code;
        }
    }

    public static abstract class Builder<T extends DialogResultCommand> {
        @Nullable
        private FragmentTarget target;
        private long folderId;
        private EditorFactory editorFactory;
        private UndoStringProvider undoProvider;
        private MoveCompleteDialogAbstractFactory moveDialogFactory;
        private RequestCode requestCode;
        @Nullable
        private DialogResultReceiver resultReceiver;
        @Nullable
        private FragmentManager fragmentManager;
        private UndoPreparedListener undoListener;

        /**
         * Always creates a target, even for two nulls. This matters to the build checks: only
         * target.code can stand in for a missing request code or receiver.
         */
        public Builder<T> setTarget(@Nullable Fragment fragment, @Nullable RequestCode requestCode) {
            this.target = new FragmentTarget(fragment, requestCode);
            return this;
        }

        /**
         * Left unset, the folder id is 0.
         */
        public Builder<T> setFolderId(long folderId) {
            this.folderId = folderId;
            return this;
        }

        public Builder<T> setEditorFactory(EditorFactory editorFactory) {
            this.editorFactory = editorFactory;
            return this;
        }

        public Builder<T> setUndoProvider(UndoStringProvider undoProvider) {
            this.undoProvider = undoProvider;
            return this;
        }

        public Builder<T> setUndoListener(UndoPreparedListener undoListener) {
            this.undoListener = undoListener;
            return this;
        }

        public Builder<T> setMoveDialogFactory(MoveCompleteDialogAbstractFactory moveDialogFactory) {
            this.moveDialogFactory = moveDialogFactory;
            return this;
        }

        public Builder<T> setRequestCode(RequestCode requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder<T> setResultReceiver(@Nullable DialogResultReceiver resultReceiver) {
            this.resultReceiver = resultReceiver;
            return this;
        }

        public Builder<T> setFragmentManager(@Nullable FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
            return this;
        }

        /**
         * The checks run before any Bundle is built, so an invalid builder throws
         * NullPointerException and create is never called. undoListener, moveDialogFactory and
         * folderId are not checked and may go into the Bundle as null or 0.
         */
        public final Refreshable build() {
            checkResultReceiver(resultReceiver, target);
            checkNotNull(fragmentManager);
            checkNotNull(editorFactory);
            checkNotNull(undoProvider);
            checkRequest(requestCode, target);
            Bundle args = moveUndoArgs(folderId, editorFactory, undoProvider, undoListener, moveDialogFactory);
            return create(args, requestCode, target, resultReceiver, fragmentManager);
        }

        /**
         * Requires either a request code or a target code; for example, a receiver plus
         * setTarget(fragment, null) with no setRequestCode fails here.
         */
        private static void checkRequest(RequestCode requestCode, FragmentTarget target) {
            if (requestCode == null && (target == null || target.code == null)) {
                throw new NullPointerException("");
            }
        }

        /**
         * Requires a receiver unless the target carries its own request code.
         */
        private static boolean checkResultReceiver(DialogResultReceiver resultReceiver, FragmentTarget target) {
            if (resultReceiver == null && (target == null || target.code == null)) {
                throw new NullPointerException("");
            }
            return true;
        }

        private static <T> boolean checkNotNull(T object) {
            if (object == null) {
                throw new NullPointerException("variable must be not null");
            }
            return true;
        }

        /**
         * Subclasses build the concrete command from the validated values; target, receiver and
         * fragment manager are passed as given.
         */
        protected abstract T create(Bundle args, RequestCode requestCode, FragmentTarget target, DialogResultReceiver resultReceiver, FragmentManager fragmentManager);

    }
}
