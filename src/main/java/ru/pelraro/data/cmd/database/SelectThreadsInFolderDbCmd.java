/*
 * Loads the threads of one folder for one account, newest first, capped at a count the caller
 * gives. The FolderThreadsParams value is the folder id, its tag is handed to
 * queryThreadsByAccount to build an EXISTS subquery, and its limit bounds the result. load builds
 * and runs a single ORMLite query and wraps the list in a CommonResponse.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.network.TaggedValue;

public class SelectThreadsInFolderDbCmd extends BaseThreadsAndMailsDbCmd<SelectThreadsInFolderDbCmd.FolderThreadsParams, MailThreadRepresentation, Integer> {

    public SelectThreadsInFolderDbCmd(Context context, FolderThreadsParams folderThreadsParams) {
        super(context, MailThreadRepresentation.class, folderThreadsParams);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer> load(Dao<MailThreadRepresentation, Integer> dao) throws SQLException {
        // Sorting on "date" with ascending set to false puts the newest first, so a limit of 50
        // returns the 50 most recent threads in the folder. The exists clause then drops any
        // thread the account subquery does not match.
        List<MailThreadRepresentation> threads = dao.queryBuilder()
                .limit(Long.valueOf(getParams().getLimit()))
                .orderBy("date", false)
                .where()
                .eq("folder_id", getParams().getValue())
                .and()
                .exists(queryThreadsByAccount(getParams().getTag())).query();
        return new AsyncDbHandler.CommonResponse<>(threads);
    }

    /**
     * Carries the folder id, the account tag and the limit. equals and hashCode add limit on top
     * of TaggedValue's own fields, so two requests for the same folder and account with limits 20
     * and 40 are different params.
     */
    public static class FolderThreadsParams extends TaggedValue<Long> {

        private final int limit;

        public FolderThreadsParams(Long aLong, String tag, int limit) {
            super(aLong, tag);
            this.limit = limit;
        }

        public int getLimit() {
            return limit;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;

            FolderThreadsParams that = (FolderThreadsParams) o;

            return limit == that.limit;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + limit;
            return result;
        }
    }
}
