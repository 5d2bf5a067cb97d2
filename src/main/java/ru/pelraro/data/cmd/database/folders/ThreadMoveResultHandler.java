/*
 * Collects the FolderData metas of database command responses and flattens them into one
 * ItemIteratorList. Responses arrive through addResponse or handleResult, which are the same.
 * getResult and buildFolderData walk every stored part with its cursor and push each move into a
 * new list. The stored parts are kept across calls, so building twice yields the same moves again.
 */
package ru.pelraro.data.cmd.database.folders;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.FolderData;
import ru.pelraro.data.cmd.database.ItemIteratorList;
import ru.pelraro.data.cmd.database.MailMessageMove;

/**
 * Gathers the undo data (the response meta) of the several database commands of one folder move,
 * so that the move is undone as one: the rows of all of them, in the order the commands ran.
 */
public class ThreadMoveResultHandler {

    /**
     * Holds one entry per response that had a meta. Responses without a meta are skipped, so this
     * list can be shorter than the number of responses given.
     */
    private final List<FolderData> parts = new ArrayList<>();

    /**
     * The context is not needed to gather the data; it is taken for the callers' form.
     */
    public ThreadMoveResultHandler(Context context) {
    }

    public void addResponse(AsyncDbHandler.CommonResponse<?, ?> response) {
        if (response != null && response.getMeta() != null) {
            parts.add(response.getMeta());
        }
    }

    public void handleResult(AsyncDbHandler.CommonResponse<?, ?> response) {
        addResponse(response);
    }

    public FolderData getResult() {
        return buildFolderData();
    }

    public FolderData buildFolderData() {
        ItemIteratorList all = new ItemIteratorList();
        for (FolderData part : parts) {
            // The cursor is closed in finally, so it is released even when next throws and the
            // exception leaves the loop.
            FolderData.CloseableCursor<MailMessageMove<?>> cursor = part.iterator(true);
            try {
                while (cursor.hasNext()) {
                    all.push(cursor.next());
                }
            } finally {
                cursor.close();
            }
        }
        // A fresh list is built on every call, and the stored parts are read but not consumed.
        return all;
    }
}
