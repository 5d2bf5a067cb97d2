/*
 * Maps a destination folder id to an undo listener tagged with an action label, and leaves
 * subclasses to decide what a listener does with that label.
 */
package ru.pelraro.ui.dialogs;

import ru.pelraro.logic.cmd.UndoPreparedListener;

public abstract class UndoListenerBaseFabric implements UndoListenerFabric {

    @Override
    public UndoPreparedListener getForFolder(long folderId) {
        // Ids are compared in this order with exact matches; any other id, such as 42, gets the
        // Move listener.
        if (folderId == -1L)
            return getUndoDeleteFromBin();
        if (folderId == 950L)
            return getUndoSpam();
        if (folderId == 500009L)
            return getUndoArchive();
        if (folderId == 500002L)
            return getUndoDelete();
        return getUndoMove();
    }

    protected UndoPreparedListener getUndoDeleteFromBin() {
        return getUndoLoggerListener("DeleteFromBin");
    }

    protected UndoPreparedListener getUndoDelete() {
        return getUndoLoggerListener("Delete");
    }

    protected UndoPreparedListener getUndoSpam() {
        return getUndoLoggerListener("MarkSpam");
    }

    protected UndoPreparedListener getUndoMove() {
        return getUndoLoggerListener("Move");
    }

    protected UndoPreparedListener getUndoArchive() {
        return getUndoLoggerListener("Archive");
    }

    @Override
    public UndoPreparedListener getNotSpamListener() {
        return getUndoLoggerListener("MarkNotSpam");
    }

    /**
     * Every getUndo method and getNotSpamListener funnel through here with a fixed label such as
     * "Delete", so overriding only this changes all cases.
     */
    protected abstract UndoPreparedListener getUndoLoggerListener(String action);

        /**
         * Base listener that keeps the action label and ignores preparation and cancellation,
         * leaving subclasses to implement only onUndoRun.
         */
        public abstract static class UndoAnalyticLogAction implements UndoPreparedListener {

            private final String mAction;

            public UndoAnalyticLogAction(String action) {
                mAction = action;
            }

            protected String getAction() {
                return mAction;
            }

            @Override
            public void onUndoPrepared() {
                // do nothing
            }

            @Override
            public void onUndoCancelled() {
                // do nothing
            }
        }

}
