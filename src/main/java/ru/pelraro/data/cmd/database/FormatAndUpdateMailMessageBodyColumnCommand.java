/*
 * Formats a message content's HTML body with the HTML formatter, stores the result in that
 * content's formatted_html_body column, and returns the formatted string. The formatter is built
 * once in the constructor from the app context, the formatter params and the content's calendar
 * HTML thumbnail.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.HtmlFormatter;

public class FormatAndUpdateMailMessageBodyColumnCommand extends DatabaseCommand<MailMessageContent, MailMessageContent, Integer> {

    private HtmlFormatter formatter;

    public FormatAndUpdateMailMessageBodyColumnCommand(Context context, MailMessageContent params) {
        super(context, MailMessageContent.class, params);
        formatter = new HtmlFormatter(getAppContext(), new HtmlFormatter.FormatterParams(context), params.getCalendarHtmlThumbnail());
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessageContent, Integer> load(
            Dao<MailMessageContent, Integer> contentDao) throws SQLException {
        // The body is formatted in memory before any database work starts.
        String formatted = formatter.format(getParams().getBodyHTML()).getHtml();
        UpdateBuilder<MailMessageContent, Integer> builder = contentDao.updateBuilder();

        // The formatted HTML is passed as a SelectArg, so it is bound as a statement argument
        // rather than placed in the SQL text, and quotes in it cannot break the statement.
        builder
                .updateColumnValue("formatted_html_body", new SelectArg(formatted))
                .where()
                .eq("_id", getParams().getId());
        // The update count is discarded; the response carries the formatted HTML instead.
        builder.update();

        return new AsyncDbHandler.CommonResponse<>(formatted);
    }
}
