/*
 * Asks the user to confirm marking every message in one folder as read, then runs the mark on the
 * server and syncs. The factory stores the folder id, plate key, lowercased plate location and
 * unread count in the arguments, and the message is formatted with that count. In this class,
 * onConfirmed clears the plate's executed flag and logs one analytics event. onResultReady runs
 * markAllAsRead, which builds a MarkAllMessageCommand from the folder's server timestamp, runs it
 * through the request arbiter and observes it on the main thread with StatusCallback. That
 * callback forces a sync on success and reports failure otherwise.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.support.annotation.Keep;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.cmd.database.sync.MarkSyncOperation;
import ru.pelraro.data.cmd.server.MarkAllMessageCommand;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.DefaultDataManagerImpl;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.Dispatchers;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.ui.fragments.adapter.ExecutedFlagStore;
import ru.pelraro.ui.presentation.Plate;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.AppReporter;
import ru.pelraro.utils.NetworkUtils;

@LogConfig(logTag = "MarkAllAsReadDialog", logLevel = Level.D)
public class MarkAllAsReadDialog extends BaseActionDialog {
    private static final Log LOG = Log.getLog(MarkAllAsReadDialog.class);

    public static MarkAllAsReadDialog create(long folderId, Plate plate, int unreadCount) {
        MarkAllAsReadDialog dialog = new MarkAllAsReadDialog();
        // Back presses and outside taps do not dismiss this dialog.
        dialog.setCancelable(false);
        Bundle args = builder()
                .setFolderId(folderId)
                .setTitle(R.string.notification_action_mark_all_read)
                .setMessage(R.string.mark_all_as_read_confirm)
                .build();
        args.putString("plate_id", plate.getPrefKey());
        // The location is lowercased with Locale.ENGLISH so the analytics value does not change
        // with the device language.
        args.putString("plate_location", plate.getLocation().toString().toLowerCase(Locale.ENGLISH));
        args.putInt("unread_count", unreadCount);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Set in onAttach and read by markAllAsRead, so the mark must run only after the dialog is
     * attached.
     */
    private CommonDataManager dataManager;

    /**
     * The "message" argument is a format string resource filled with the unread count, for example
     * 12 for a folder with twelve unread messages.
     */
    @Override
    protected String getMessage() {
        //noinspection ConstantConditions
        return getString(getArguments().getInt("message"), getUnreadCount());
    }

    private long getFolderId() {
        return getArguments().getLong("folder_id");
    }

    private String getPlateId() {
        return getArguments().getString("plate_id");
    }

    @Keep
    private String getLocation() {
        return getArguments().getString("plate_location");
    }

    /**
     * For a plate key "Promo" this gives "promo_confirm", which is sent as the panelName analytics
     * parameter.
     */
    private String getPanelName() {
        return getPlateId().toLowerCase() + "_confirm";
    }

    private int getUnreadCount() {
        return getArguments().getInt("unread_count");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        dataManager = CommonDataManager.getInstance(activity);
    }

    /**
     * The server mark starts from this hook; onConfirmed in this class does not call markAllAsRead
     * directly.
     */
    @Override
    protected void onResultReady() {
        prepareDialog();
        markAllAsRead();
    }

    /**
     * Nothing in the code says what has to be set up before the mark; the data manager the mark
     * uses is already taken in onAttach, so this does no more.
     */
    private void prepareDialog() {
    }

    @Analytics
    @Override
    protected void onConfirmed() {
        // The plate's executed flag is cleared before the base confirmation runs, and the action1
        // event is logged only while the dialog is added.
        new ExecutedFlagStore(getContext(), getPlateId()).clearExecuted();

        super.onConfirmed();

        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("panelName", String.valueOf(getPanelName()));
        params.put("location", String.valueOf(getLocation()));
        if(!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("MessageListPanel_action1_Action", params);
        }
    }

    @Analytics
    private void markAllAsRead() {
        MailboxContext mainProfileContext = dataManager.getMainProfile();
        Application application = dataManager.getApplication();
        // The folder is read with an AccessCallBackHolder holding two nulls, and its server
        // last-modified value goes into the mark operation for this folder id with
        // MarkSyncOperation.UNSET_UNREAD.
        MailBoxFolder folder = dataManager.getFolder(new AccessCallBackHolder(null, null), getFolderId());
        // StatusCallback receives the application rather than the dialog, so it can still report
        // after the dialog is gone.
        new MarkAllMessageCommand(application, MarkAllMessageCommand.Params.markSyncOperation(mainProfileContext, getFolderId(),
                folder.getServerLastModified(), MarkSyncOperation.UNSET_UNREAD))
                .execute(RequestArbiter.getInstance(application))
                .observe(Dispatchers.mainThreadExecutor(), new StatusCallback(application));
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("panelName", String.valueOf(getPanelName()));
        params.put("location", String.valueOf(getLocation()));
        if(!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("MessageListPanel_action2_Action", params);
        }
    }

    @Override
    public boolean isShowAgainEnabled() {
        return false;
    }

    /**
     * Turns the command's final state into follow-up work: a CommandStatus.OK forces an offline
     * sync for the current login, while any other status, an error or a cancellation shows a
     * failure message.
     */
    private static class StatusCallback implements ObservableFuture.CommandCallback {
        private final Context context;

        private StatusCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onDone(Object status) {
            handleStatus((CommandStatus) status);
        }

        public void handleStatus(CommandStatus<?> status) {
            if (status instanceof CommandStatus.OK) {
                forceSync();
            } else {
                reportFailure();
            }
        }

        private void forceSync() {
            // The data manager is cast to DefaultDataManagerImpl to reach requestSyncOfflineData,
            // and "sync_force_extra" is set to true in the extras for the current login.
            DefaultDataManagerImpl dataManager = (DefaultDataManagerImpl) CommonDataManager.getInstance(context);
            Bundle extras = new Bundle();
            extras.putBoolean("sync_force_extra", true);
            dataManager.requestSyncOfflineData(dataManager.getCurrentLogin(), extras);
        }

        @Override
        public void onError(Exception e) {
            reportFailure();
        }

        @Override
        public void onCancelled() {
            reportFailure();
        }

        public void reportFailure() {
            // When online, the generic failure text is shown with show(); when offline, the
            // restore-connection text is shown with showLong(); report() is called in both cases.
            boolean online = NetworkUtils.isNetworkAvailable(context);
            AppReporter.ReportBuilder builder = AppReporter.from(context).createBuilder();
            if (online) {
                builder.setMessage(context.getString(R.string.operation_unsuccess)).show();
            } else {
                builder.setMessage(context.getString(R.string.mapp_restore_inet)).showLong();
            }
            builder.report();
        }
    }
}
