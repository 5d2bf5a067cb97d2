/*
 * Clears a flag on the messages and thread representations of the listed threads in one account,
 * but only after the access checker has passed every folder that holds an affected message.
 * executeRequest runs the steps in a fixed order. First come the folder checks, then the message
 * update, then one or two updates on representation rows. Only the representation row counts are
 * summed into the response. Before each update runs, a query with the same filter is handed to
 * exportRaw. The flag column comes from the mark operation in the parameters, except in
 * updateChangesFlags, which always uses FLAG_UNSET.
 */
package ru.pelraro.data.cmd.database.threads.mark;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.MailApplication;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.BaseThreadsAndMailsDbCmd;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.AccessChecker;

public class MarkUnFlagThreadsDbCmd extends MarkThreadsDbCmd {

    public MarkUnFlagThreadsDbCmd(Context context, MarkThreadsDbCmd.MarkParams params, MailboxContext mailboxContext) {
        super(context, params, mailboxContext);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer> executeRequest(Dao<MailThreadRepresentation, Integer> dao) throws SQLException {
        try {
            // This must come first because its message filter requires the flag to still be set.
            // Once unflagMessages clears the flag, no message, and so no folder, would match. An
            // AccessibilityException here ends the request before any row is changed.
            loadFoldersOfMessages();
            unflagMessages();
            // For a folder that is not an outlaw folder, the parameters' folder rows get the
            // changes update with the four listed folder ids excluded, and rows of the same
            // threads in other folders are cleared as well. For an outlaw folder, only the
            // parameters' folder rows are updated, with no exclusions. Example: if
            // updateChangesFlags returns 2 and unflagRepresentations returns 3, ret is 5.
            int ret = !MailThreadRepresentation.isOutlawFolder(getParams().getFolderId())
                    ? updateChangesFlags(0, true) + unflagRepresentations(0)
                    : updateChangesFlags(0, false);
            return new AsyncDbHandler.CommonResponse<>(ret, getResultSink());
        } catch (AccessibilityException e) {
            e.printStackTrace();
            return new AsyncDbHandler.CommonResponse<>(e);
        }
    }

    /**
     * Sets the operation's flag column to false on every message of the listed threads in the
     * account whose flag is not already false, and returns the number of message rows updated.
     */
    private int unflagMessages() throws SQLException {
        String whichFlag = getParams().getMarkOperation().getMarkableFieldName(MailMessage.stub());
        // The export is built before the update, because afterwards the ne(flag, false) filter
        // would no longer match these rows.
        exportRaw("mail_message", MailMessage.class, buildMarkableMessagesQuery(whichFlag));
        UpdateBuilder<MailMessage, Integer> builder = getMessageDao().updateBuilder();
        applyMessageFilter(whichFlag, builder.updateColumnValue(whichFlag, false).where());
        return builder.update();
    }

    private QueryBuilder<MailMessage, Integer> buildMarkableMessagesQuery(String whichFlag) throws SQLException {
        QueryBuilder<MailMessage, Integer> builder = getMessageDao().queryBuilder();
        applyMessageFilter(whichFlag, builder.where());
        return builder;
    }

    /**
     * The folder query picks folders by _id through an IN subquery over the matching messages'
     * mFolder column, so each folder row is checked once even when several messages share it.
     */
    @NonNull
    private void loadFoldersOfMessages() throws SQLException, AccessibilityException {
        QueryBuilder<MailMessage, Integer> messagesBuilder = getMessageDao().queryBuilder();
        applyMessageFilter(getParams().getMarkOperation().getMarkableFieldName(MailMessage.stub()), messagesBuilder.where());

        QueryBuilder<MailBoxFolder, Integer> foldersBuilder = getDao(MailBoxFolder.class).queryBuilder();
        foldersBuilder.where().in("_id", messagesBuilder.selectColumns("mFolder"));

        unflagFolders(foldersBuilder.query());
    }

    /**
     * One checker is reused for every folder; an AccessibilityException from any folder leaves the
     * loop and the method.
     */
    protected void unflagFolders(List<MailBoxFolder> folders) throws SQLException, AccessibilityException {
        AccessChecker checker = createFolderUnflagger();
        for (MailBoxFolder folder : folders) {
            checker.checkFolders(folder);
        }
    }

    /**
     * The data manager is read from the application object, so the application context must be a
     * MailApplication or the cast throws.
     */
    @NonNull
    private AccessChecker createFolderUnflagger() {
        MailContentApi dataManager = ((MailApplication) getAppContext().getApplicationContext()).getDataManager();
        return new AccessChecker(getAppContext(), getMailboxContext(), dataManager);
    }

    /**
     * The query path and the update path share this filter so both match the same message rows:
     * same account, thread id in the list, and flag not false.
     */
    private void applyMessageFilter(String whichFlag, Where<MailMessage, Integer> where) throws SQLException {
        where.eq("account", getParams().getAccount()).and()
                .in("mail_thread_id", getParams().getMailThreadIds()).and()
                .ne(whichFlag, false);
    }

    /**
     * Sets the flag to whichFlag on representations of the same threads in folders other than the
     * parameters' folder, skipping the four listed folder ids. Rows already holding whichFlag are
     * also skipped, so with 0 only rows with a non-zero flag are counted.
     */
    private int unflagRepresentations(int whichFlag) throws SQLException {
        String whichFlagName = getParams().getMarkOperation().getMarkableFieldName(MailThreadRepresentation.stub());
        exportRaw("mail_thread_representation", MailThreadRepresentation.class, buildRepresentationQuery(whichFlagName, whichFlag));
        UpdateBuilder<MailThreadRepresentation, Integer> updateBuilder = getRepresentationDao().updateBuilder();
        updateBuilder.updateColumnValue(whichFlagName, whichFlag);
        applyRepresentationFilter(updateBuilder.where(), whichFlagName, whichFlag);
        return updateBuilder.update();
    }

    private QueryBuilder<MailThreadRepresentation, Integer> buildRepresentationQuery(String whichFlagName, int whichFlag) throws SQLException {
        QueryBuilder<MailThreadRepresentation, Integer> builder = getRepresentationDao().queryBuilder();
        applyRepresentationFilter(builder.where(), whichFlagName, whichFlag);
        return builder;
    }

    /**
     * The final ne on the flag column keeps rows that already hold the value out of both the
     * export and the update count.
     */
    private void applyRepresentationFilter(Where<MailThreadRepresentation, Integer> where, String whichFlagName, int whichFlag) throws SQLException {
        where.in("_id", buildThreadRepresentationQuery(getParams().getMailThreadIds(), getParams().getFolderId()).selectColumns("_id")).and()
                .ne("folder_id", 950L).and()
                .ne("folder_id", 500002L).and()
                .ne("folder_id", 500001L).and()
                .ne("folder_id", 500009L).and()
                .ne(whichFlagName, whichFlag);
    }

    /**
     * Matches representations whose mail_thread is one of the threads' id values and whose folder
     * is anything other than folderId.
     */
    private QueryBuilder<MailThreadRepresentation, Integer> buildThreadRepresentationQuery(List<String> mailThreadIds,
                                                                                               long folderId) throws SQLException {
        QueryBuilder<MailThreadRepresentation, Integer> threadRepresentationQuery = getDao(MailThreadRepresentation.class).queryBuilder();
        Where<MailThreadRepresentation, Integer> where = threadRepresentationQuery.where();

        where.in("mail_thread", buildThreadIdQuery(mailThreadIds, getParams().getAccount())).and()
                .ne("folder_id", folderId);
        return threadRepresentationQuery;
    }

    /**
     * Updates representations of the threads in the parameters' folder. The changes column is
     * rewritten with the expression built for the FLAG_UNSET bit, and FLAG_UNSET's field is set to
     * whichFlag. When isExceptServicefolders is false, the four listed folder ids are not
     * excluded.
     */
    private int updateChangesFlags(int whichFlag, boolean isExceptServicefolders) throws SQLException {
        String changes = BaseThreadsAndMailsDbCmd.buildFlagUpdate("changes", MarkOperation.FLAG_UNSET.getBitIndex(), true);
        String whichFlagName = MarkOperation.FLAG_UNSET.getMarkableFieldName(MailThreadRepresentation.stub());
        exportRaw("mail_thread_representation", MailThreadRepresentation.class, buildChangesQuery(isExceptServicefolders));
        UpdateBuilder<MailThreadRepresentation, Integer> updateBuilder = getRepresentationDao().updateBuilder();
        updateBuilder.updateColumnExpression("changes", changes);
        updateBuilder.updateColumnValue(whichFlagName, whichFlag);
        applyChangesFilter(updateBuilder.where(), isExceptServicefolders);
        return updateBuilder.update();
    }

    private QueryBuilder<MailThreadRepresentation, Integer> buildChangesQuery(boolean isExceptServicefolders) throws SQLException {
        QueryBuilder<MailThreadRepresentation, Integer> builder = getRepresentationDao().queryBuilder();
        applyChangesFilter(builder.where(), isExceptServicefolders);
        return builder;
    }

    /**
     * The _id subquery limits rows to the parameters' folder; the four exclusions are appended
     * with and() only when requested.
     */
    private void applyChangesFilter(Where<MailThreadRepresentation, Integer> where, boolean isExceptServicefolders) throws SQLException {
        where.in("_id", buildFolderThreadQuery(getParams().getMailThreadIds()).selectColumns("_id"));
        if (isExceptServicefolders) {
            where.and().ne("folder_id", 950L).and()
                    .ne("folder_id", 500002L).and()
                    .ne("folder_id", 500001L).and()
                    .ne("folder_id", 500009L);
        }
    }

    private QueryBuilder<MailThreadRepresentation, Integer> buildFolderThreadQuery(List<String> mailThreadIds) throws SQLException {
        QueryBuilder<MailThreadRepresentation, Integer> threadRepresentationQuery = getDao(MailThreadRepresentation.class).queryBuilder();
        Where<MailThreadRepresentation, Integer> where = threadRepresentationQuery.where();
        where.in("mail_thread", buildThreadIdQuery(mailThreadIds, getParams().getAccount())).and()
                .eq("folder_id", getParams().getFolderId());
        return threadRepresentationQuery;
    }

    /**
     * Selects the id column, not _id, of the account's threads whose _id is in the list; callers
     * compare these values against the representations' mail_thread column.
     */
    private QueryBuilder<MailThread, String> buildThreadIdQuery(List<String> mailThreadIds, String accountName) throws SQLException {
        QueryBuilder threadQuery = getDao(MailThread.class).queryBuilder();
        threadQuery.selectColumns("id")
                .where().eq("account", accountName).and()
                .in("_id", mailThreadIds);
        return threadQuery;
    }
}
