/*
 * Records advertising statistics: it selects the banner contents stored for one location type,
 * then for each loaded content asks the URL mapper for its advertising URLs and queues an insert
 * of those URLs tagged with the action type. The select is the only child queued at construction.
 * Each insert is queued from onExecuteCommand once the select has succeeded, so the inserts always
 * run after the select.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.Collection;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.ContentTypeFilter;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.InsertAdvertisingUrlCommand;
import ru.pelraro.data.cmd.database.SelectMultipleBannersContent;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdvertisingUrl;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.logic.content.Mapper2;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "SelectAndInsertAdsStatCmd", logLevel = Level.D)
public class AdsStatisticsCommand extends MailboxCommand {
    private final static Log log = Log.getLog(AdsStatisticsCommand.class);

    private final Context context;
    private final AdsStatistic.ActionType actionType;
    /**
     * Turns one BannersContent into the URLs to record for it; an empty collection means nothing
     * is inserted for that content.
     */
    private final Mapper2<AdvertisingUrl, BannersContent> urlProvider;

    public AdsStatisticsCommand(Context context, AdLocation.Type locationType, Mapper2<AdvertisingUrl, BannersContent> urlProvider, AdsStatistic.ActionType actionType) {
        this.context = context;
        this.urlProvider = urlProvider;
        this.actionType = actionType;

        // Only the select is queued here; the locationType filter limits it to BannersContent rows
        // of that location, and it is not kept as a field.
        addCommand(new SelectMultipleBannersContent(context, new ContentTypeFilter<>(locationType, BannersContent.class)));
    }

    @Nullable
    @CheckForNull
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, CommandContext context) throws JSONException {
        // The base class runs the child first; the result is returned unchanged, so the caller
        // still sees every child's own result.
        T result = super.onExecuteCommand(cmd, context);
        if (cmd instanceof SelectMultipleBannersContent && DatabaseCommand.isSuccess(result)) {
            AsyncDbHandler.CommonResponse<?, ?> response = (AsyncDbHandler.CommonResponse<?, ?>) result;
            Object obj = response.getList();
            if (obj != null) {
                List<?> contents = (List<?>) obj;
                // Each element is cast to BannersContent, so a list holding any other type throws
                // ClassCastException here.
                for (Object next : contents) {
                    insertAdvertisingUrls((BannersContent)next);
                }
            }
        }
        return result;
    }

    private void insertAdvertisingUrls(BannersContent content) {
        log.d("BannersContent = " + content);
        Collection<AdvertisingUrl> urls = urlProvider.map(content);
        // Skips empty mappings so no insert command is queued with no rows.
        if (urls.size() > 0) {
            addCommand(InsertAdvertisingUrlCommand.create(this.context, urls, actionType));
        }
    }
}
