/*
 * Adds a target folder to the message ids of the moving requests; the concrete commands pick the
 * path and the authorization, and the reply handling comes from TornadoBaseMoveMessage.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;

/**
 * Base of the Tornado requests that move messages to a folder: the ids plus the target folder
 * ("folder").
 */
public abstract class TornadoMoveMessage extends TornadoBaseMoveMessage<TornadoMoveMessage.Params> {

    public TornadoMoveMessage(Context context, Params params) {
        super(context, params);
    }

    public static class Params extends TornadoBaseMoveMessage.Params {

        /**
         * Sent as the POST field folder, in its numeric form.
         */
        @Param(method = HttpMethod.POST, name = "folder")
        private final long folderId;

        public Params(MailboxContext context, long folderId, String[] idsToMove) {
            super(context, idsToMove);
            this.folderId = folderId;
        }

        public long getFolderId() {
            return folderId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            // Equal only with the same account and ids, as the parent checks, and the same target
            // folder.
            return folderId == ((Params) o).folderId;
        }

        @Override
        public int hashCode() {
            // Folds the long into an int the way Long.hashCode does, XOR-ing the high half into
            // the low.
            return 31 * super.hashCode() + (int) (folderId ^ (folderId >>> 32));
        }
    }
}
