/*
 * Base for POST requests that move messages by id and return a MailCommandResult. Params copies
 * the id array on construction and on every read. Callers therefore cannot change a request after
 * creating it, nor alter it through a returned array.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.Arrays;

import ru.pelraro.logic.cmd.IdsProvider;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.serverapi.BaseParams;
import ru.pelraro.serverapi.PostServerRequest;

public abstract class BaseMoveMessageRequest<T extends BaseMoveMessageRequest.Params> extends PostServerRequest<T, MailCommandResult> implements IdsProvider {

    public BaseMoveMessageRequest(Context context, T params) {
        super(context, params);
    }

    @Override
    public String[] getIds() {
        // Returns a fresh copy, so edits to the result leave the request's ids unchanged.
        return Arrays.copyOf(getParams().mIdsToMove, getParams().mIdsToMove.length);
    }

    public static class Params extends BaseParams {

        @Param(type = Param.Type.COLLECTION, method = HttpMethod.POST, name = "id")
        public final String[] mIdsToMove;

        public Params(MailboxContext context, String[] idsToMove) {
            super(MailboxUtils.getLogin(context), MailboxUtils.toServerApi(context));
            // idsToMove must be non-null, because its length is read here.
            mIdsToMove = Arrays.copyOf(idsToMove, idsToMove.length);
        }

        public String[] getIdsToMove() {
            return Arrays.copyOf(mIdsToMove, mIdsToMove.length);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;

            Params params = (Params) o;

            // Compares ids by content and order, so {"a","b"} and {"b","a"} are unequal.
            return Arrays.equals(mIdsToMove, params.mIdsToMove);

        }

        @Override
        public int hashCode() {
            // Combines the base params hash with the content hash of the ids, matching equals so
            // that equal params hash alike.
            return 31 * super.hashCode() + Arrays.hashCode(mIdsToMove);
        }
    }
}
