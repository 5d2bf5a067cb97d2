/*
 * Base command for merging a chunk of mail messages that belong to one container, whose id type ID
 * is left to subclasses. Subclasses supply the merger through createMerger and may report pending
 * item events through getPendingItems. load runs the parent load and repackages its Boolean result
 * as a MergeResult. That result carries the hasMore flag, the id of the last message in the
 * parent's list, the params' complete flag and the pending events. ContainerParams adds the
 * container id to the chunk params.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.Nullable;

import com.j256.ormlite.dao.Dao;

import java.util.Collections;
import java.util.List;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.cmd.LoadMailsParams;

public abstract class MergeMailItems<ID> extends MergeChunkToDb<MergeMailItems.ContainerParams<ID>, MailMessage, Integer> {

    public MergeMailItems(Context context, ContainerParams<ID> params) {
        super(context, MailMessage.class, params);
    }

    @SuppressWarnings("unchecked")
    Dao<MailMessageContent, Integer> isAllAccounts() {
        return getTypedDao(MailMessageContent.class);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> load(Dao<MailMessage, Integer> dao) {
        AsyncDbHandler.CommonResponse<MailMessage, Integer> messageIntegerCommonResponse = super.load(dao);
        // The parent's obj is cast to Boolean; any other type fails with ClassCastException, and
        // null fails with NullPointerException on unboxing.
        boolean hasMore = (Boolean) messageIntegerCommonResponse.getObj();
        // lastId is the id of the last message in the parent's list, so ids a, b, c give "c"; it
        // is null for a null or empty list.
        String lastId = messageIntegerCommonResponse.getList() != null && messageIntegerCommonResponse.getList().size() > 0 ? messageIntegerCommonResponse.getList().get(messageIntegerCommonResponse.getList().size() - 1).getId() : null;
        // The params' complete flag is what fills MergeResult's reversed field.
        return new AsyncDbHandler.CommonResponse<MailMessage, Integer>(new MergeResult(hasMore, lastId, getParams().isComplete(), getPendingItems()));
    }

    /**
     * By default there are no pending events; MergeMessages overrides this.
     */
    protected List<ItemEvent<MailMessage>> getPendingItems() {
        return Collections.emptyList();
    }

    /**
     * Chunk params tied to one container; both constructors take the container id from the
     * LoadMailsParams.
     */
    public static class ContainerParams<ID> extends ChunkParams<MailMessage> {

        private final ID containerId;

        public ContainerParams(List<MailMessage> items, LoadMailsParams<ID> params, int newItemSize) {
            super(items, params, newItemSize);
            this.containerId = params.getContainerId();
        }

        public ContainerParams(List<MailMessage> items, LoadMailsParams<ID> params, boolean complete, boolean append, @Nullable String fromId, @Nullable String toId) {
            super(items, params.getAccount(), complete, append, fromId, toId);
            this.containerId = params.getContainerId();
        }

        public ID getContainerId() {
            return containerId;
        }

        /**
         * Equal only for the same class, equal parent fields and equal container ids, with two
         * null ids counting as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;

            ContainerParams<?> that = (ContainerParams<?>) o;

            return containerId != null ? containerId.equals(that.containerId) : that.containerId == null;

        }

        @Override
        public int hashCode() {
            // Combines the parent hash with the container id's hash, using 0 for null, so it
            // agrees with equals.
            int result = super.hashCode();
            result = 31 * result + (containerId != null ? containerId.hashCode() : 0);
            return result;
        }
    }

    public static class MergeResult implements FolderMergeResult {
        private final boolean hasMore;
        private final String lastId;
        private final boolean reversed;
        private final List<ItemEvent<MailMessage>> items;

        public MergeResult(boolean hasMore, String lastId, boolean reversed, List<ItemEvent<MailMessage>> items) {
            this.hasMore = hasMore;
            this.lastId = lastId;
            this.reversed = reversed;
            this.items = items;
        }

        @Override
        public boolean hasMore() {
            return hasMore;
        }

        @Override
        public List<ItemEvent<MailMessage>> getItems() {
            return items;
        }

        public String getLastId() {
            return lastId;
        }

        public boolean isReversed() {
            return reversed;
        }

        /**
         * The items list takes no part in equality, so results that differ only in their events
         * are equal; hashCode leaves it out as well.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            MergeResult that = (MergeResult) o;

            if (hasMore != that.hasMore) return false;
            if (reversed != that.reversed) return false;
            if (lastId != null ? !lastId.equals(that.lastId) : that.lastId != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // With hasMore true, lastId null and reversed false the steps give 1, then 31, then
            // 961.
            int result = (hasMore ? 1 : 0);
            result = 31 * result + (lastId != null ? lastId.hashCode() : 0);
            result = 31 * result + (reversed ? 1 : 0);
            return result;
        }
    }
}
