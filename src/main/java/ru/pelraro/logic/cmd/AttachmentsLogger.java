/*
 * Decides, when it is built from an attachment request command and its download statistics, which
 * error categories the request hit, then sends one analytics event per category when reportErrors
 * is called. The command's Params supply the attachment, message id, sender and login. The message
 * id and login key the two database lookups, for message content and for the folder. Each event
 * also carries cache and size details. Categories sit in an EnumSet, so each is reported at most
 * once, in enum declaration order.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.Keep;

import java.io.File;
import java.sql.SQLException;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.SneakyThrows;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.data.cmd.AttachCommands;
import ru.pelraro.data.cmd.server.AttachRequestCommand;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.DownloadInfo;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.serverapi.ApiStatus;
import ru.pelraro.util.AppFileStore;
import ru.pelraro.utils.FileUtils;

public class AttachmentsLogger {

    private AttachInformation attachInfo;
    private DownloadInfo downloadStats;
    /**
     * Filled only by collectErrorTypes during construction and read by reportErrors.
     */
    private EnumSet<ErrorType> errorTypes = EnumSet.noneOf(ErrorType.class);

    private Context context;
    private String msgId;
    private String from;
    private String login;
    private AttachRequestCommand attachRequest;

    public AttachmentsLogger(AttachRequestCommand attachRequest, DownloadInfo downloadInfo) {
        this.attachRequest = attachRequest;
        this.attachInfo = ((AttachRequestCommand.Params) attachRequest.getParams()).getAttach();
        this.msgId = ((AttachRequestCommand.Params) attachRequest.getParams()).getMsgId();
        this.from = ((AttachRequestCommand.Params) attachRequest.getParams()).getFrom();
        this.login = ((AttachRequestCommand.Params) attachRequest.getParams()).getLogin();
        this.context = attachRequest.getContext().getApplicationContext();
        this.downloadStats = downloadInfo;
        collectErrorTypes();
    }

    /**
     * The duplicate check is independent, while cancel, network failure and deletion exclude one
     * another. Example: timesDownloaded 2, loaded from network and cancelled gives
     * DUPLICATE_DOWNLOAD and CANCEL.
     */
    private void collectErrorTypes() {
        Object result = attachRequest.getResult();
        if (downloadStats.getTimesDownloaded() > 0 &&
                attachRequest.isLoadedFromNetwork()) {
            errorTypes.add(ErrorType.DUPLICATE_DOWNLOAD);
        }
        if (attachRequest.isCancelled()) {
            errorTypes.add(ErrorType.CANCEL);
        } else if (result instanceof NetworkCommandStatus.ERROR_RETRY_LIMIT_EXCEEDED) {
            errorTypes.add(ErrorType.NETWORK_ERROR);
        } else if (ApiStatus.statusOK(result)) {
            // An OK result is cast to a SaveResult. A saved file that no longer exists on disk
            // means it was removed while the download was running.
            if (!((AttachCommands.SaveResult) ((CommandStatus.OK) result).getData())
                    .getFile().exists()) {
                errorTypes.add(ErrorType.DELETE_WHILE_LOADING);
            }
        }
    }

    public void reportErrors() {
        for (ErrorType errorType : errorTypes) {
            reportError(errorType);
        }
    }

    /**
     * SneakyThrows lets the SQLException from the folder and content lookups escape unchecked. The
     * LinkedHashMap keeps the keys in insertion order in the logged event.
     */
    @Analytics
    @SneakyThrows
    private void reportError(ErrorType errorType) {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("all_attaches_exists", String.valueOf(isAllAttachesPrefetched()));
        params.put("folder_id", String.valueOf(getAttachFolderId()));
        params.put("attach_ext", String.valueOf(getAttachExtension()));
        params.put("attach_size", String.valueOf(getAttachSizeMb()));
        params.put("times_requested", String.valueOf(getTimesRequested()));
        params.put("times_downloaded", String.valueOf(getTimesDownloaded()));
        params.put("reason", String.valueOf(errorType.getMsg()));

        // The event is sent only when the context is not an AnalyticsContext.
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("Attach_Download_v4_Error", params);
        }
    }

    @Keep
    private int getTimesRequested() {
        return downloadStats.getTimesRequested();
    }

    @Keep
    private int getTimesDownloaded() {
        return downloadStats.getTimesDownloaded();
    }

    @Keep
    private String isAllAttachesPrefetched() throws SQLException {
        MailMessageContent content = MailContentProvider.getMailsContentDao(context)
                .queryBuilder()
                .where().eq("_id", msgId)
                .and().eq("account", login)
                .queryForFirst();

        if (content == null) {
            return "no message content";
        }

        if (!AppFileStore.getInstance(getContext()).isAttachesDirAvailable()) {
            return "attach dir unavailable";
        }

        int contentSize = content.getAttachCount();
        int downloadedSize = countCachedFiles();
        if (downloadedSize == 0) {
            return "empty cache";
        } else if (contentSize == downloadedSize) {
            return String.valueOf(true);
        } else if (contentSize > downloadedSize) {
            return "more in db";
        } else {
            return "less in db";
        }
    }

    @Keep
    private String getAttachSizeMb() {
        long sizeInBytes = attachInfo.getFileSizeInBytes();
        if (sizeInBytes < 1 << 20) {
            return "<1";
        } else {
            return String.valueOf(sizeInBytes / (1 << 20));
        }
    }

    @Keep
    private Long getAttachFolderId() throws SQLException {
        MailMessage message = MailContentProvider.getMailsDao(context)
                .queryBuilder()
                .where().eq("_id", msgId)
                .and().eq("account", login)
                .queryForFirst();
        // Falls back to 0 when no message row matches the id and login.
        return message != null ? message.getFolderId() : 0;
    }

    @Keep
    private String getAttachExtension() {
        return attachInfo.getContentType();
    }

    @Keep
    private Context getContext() {
        return context;
    }

    /**
     * Returns 0 when no attachment directory exists, which isAllAttachesPrefetched reports as
     * "empty cache".
     */
    private int countCachedFiles() {
        int filesCount = 0;
        File attachDir = AppFileStore.getInstance(context)
                .findAttachDir(login, from, msgId);
        if (attachDir != null) {
            // the file just loaded by this request is not counted as cached
            int downloadedOffset = 0;
            // Example: a directory with 4 files, after this request successfully fetched one from
            // the network, counts 3.
            if (attachRequest.isLoadedFromNetwork()) {
                if (ApiStatus.statusOK(attachRequest.getResult())) {
                    downloadedOffset = 1;
                }
            }
            filesCount = FileUtils.listFiles(attachDir).size() - downloadedOffset;
        }
        return filesCount;
    }

    public enum ErrorType {
        CANCEL("manual_cancel"),
        NETWORK_ERROR("network_error"),
        DUPLICATE_DOWNLOAD("duplicate_download"),
        DELETE_WHILE_LOADING("delete_while_downloading");

        /**
         * Sent as the "reason" value of the analytics event.
         */
        String mMsg;

        ErrorType(String msg) {
            mMsg = msg;
        }

        String getMsg() {
            return mMsg;
        }
    }

}
