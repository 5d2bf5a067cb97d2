/*
 * Runs a paged search over the local mail message table for one account and provides a static
 * helper that rewrites free text into a lowercase search string. load passes the container id to a
 * QueryBuilderVisitor, which supplies both the query builder and its where clause. The where
 * clause is narrowed to the account and to the folder ids that folderIds reads from the folder
 * table, then sorted and paged. The same where object is then reused by countMatching, so the
 * count ignores paging. normalizeQuery uses only the four static patterns and never touches the
 * database.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.QueryBuilderVisitor;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;

public class SearchLocalCommand extends DatabaseCommand<LoadMailsParams<MailboxSearch>, MailMessage, Integer> {

    /**
     * Compiled once in the static block and shared by every normalizeQuery call; a Pattern can be
     * shared across threads, and each call creates its own Matcher.
     */
    private static Pattern mentionPattern;
    private static Pattern emailPattern;
    private static Pattern punctuationPattern;
    private static Pattern atPattern;

    static {
        // Lazily captures the text after an @ up to the next space or the end of the string, so in
        // "a @b io" group 1 is "b".
        mentionPattern = Pattern.compile("@(.*?)( |$)");
        emailPattern = Pattern.compile("[a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+");
        punctuationPattern = Pattern.compile("[()?:!.,;{}#\"&=<>]+");
        atPattern = Pattern.compile("[@]+");
    }

    public SearchLocalCommand(Context context, LoadMailsParams<MailboxSearch> params) {
        super(context, MailMessage.class, params);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> load(Dao<MailMessage, Integer> dao) throws SQLException {
        QueryBuilderVisitor visitor = new QueryBuilderVisitor(dao);
        getParams().getContainerId().acceptVisitor(visitor);
        // The visitor's where already holds the container condition; these and() calls append the
        // account test and an IN over the collected folder ids to it.
        visitor.getWhere().and().eq("account", getParams().getAccount()).and()
                .in("mFolder", folderIds());
        // Sorts by _id descending, then applies limit and offset to this builder only, not to the
        // shared where clause.
        visitor.getQueryBuilder().orderBy("_id", false).limit(Long.valueOf(getParams().getLimit()))
                .offset(Long.valueOf(getParams().getOffset()));

        PreparedQuery<MailMessage> query = visitor.getQueryBuilder().prepare();
        List<MailMessage> messages = dao.query(query);
        // The count reuses the where clause without limit or offset, so with 95 matches, limit 20
        // and offset 40 the response holds 20 messages and a count of 95.
        int count = countMatching(dao, visitor.getWhere());
        return new AsyncDbHandler.CommonResponse<MailMessage, Integer>(messages, count, null);
    }

    /**
     * setCountOf turns the select into a row count over the given where; the long result is cast
     * to int.
     */
    private int countMatching(final Dao<MailMessage, Integer> dao, Where<MailMessage, Integer> where) throws SQLException {
        QueryBuilder<MailMessage, Integer> builder = dao.queryBuilder();
        builder.setCountOf(true);
        builder.setWhere(where);
        return (int) dao.countOf(builder.prepare());
    }

    /**
     * Collects the ids of the account's folders with access_type 0, leaving out three fixed ids,
     * for the IN clause in load.
     */
    private List<Long> folderIds() throws SQLException {
        Dao<MailBoxFolder, Object> folderDao = getTypedDao(MailBoxFolder.class);
        QueryBuilder<MailBoxFolder, Object> builder = folderDao.queryBuilder();
        final Where<MailBoxFolder, Object> where = builder.where();
        where.eq("account", getParams().getAccount()).and().eq("access_type", 0)
                .and().ne("_id", 950L)
                .and().ne("_id", 500002L)
                .and().ne("_id", 500009L);
        PreparedQuery<MailBoxFolder> query = builder.prepare();
        List<MailBoxFolder> folders = folderDao.query(query);
        List<Long> result = new ArrayList<Long>();
        for (MailBoxFolder folder : folders) {
            result.add(folder.getId());
        }
        return result;
    }

    public static String normalizeQuery(String searchQuery) {
        if (!TextUtils.isEmpty(searchQuery)) {
            //color.green -> color green
            String cleaned = punctuationPattern.matcher(searchQuery).replaceAll(" ");
            //user@domain -> user @domain
            cleaned = atPattern.matcher(cleaned).replaceAll(" @");

            Matcher matcher = mentionPattern.matcher(cleaned);
            StringBuilder sb = new StringBuilder(cleaned);

            while (matcher.find()) {
                sb.append(" ").append(matcher.group(1));//user @domain -> user @domain domain
            }

            // whole e-mail addresses are taken from the original query
            matcher = emailPattern.matcher(searchQuery);
            while (matcher.find()) {
                sb.append(" ").append(matcher.group());
            }


            // trim drops the spaces that leading or trailing punctuation leaves behind;
            // toLowerCase without arguments uses the default locale.
            return sb.toString().trim().toLowerCase();
        }
        return "";
    }
}
