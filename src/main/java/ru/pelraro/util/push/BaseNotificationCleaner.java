/*
 * Deletes the profile's stored new-mail push records and then refreshes notifications to match.
 * clear runs deleteAction, which blocks on a database command executed through RequestArbiter.
 * When at least one record was removed, it keeps the deleted items and calls updateAction, which
 * hides the summary notification and rebuilds the notification bar from them.
 * dontUpdateNotifications suppresses that refresh for later calls.
 */
package ru.pelraro.util.push;

import android.content.Context;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.DeleteMailsCommand;
import ru.pelraro.data.cmd.database.GetPushDbCommandInProfile;
import ru.pelraro.data.cmd.database.PushDbCommandBase;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logCategory="DB", logTag="BaseNotificationCleaner")
public class BaseNotificationCleaner implements NotificationCleaner {
    private final static Log LOG = Log.getLog(BaseNotificationCleaner.class);

    protected final String mProfileId;
    private final Context mContext;
    private final NotificationUpdater mNotificationUpdater;
    /**
     * Stays empty until a clear call actually deletes something; it then holds the last deleted
     * batch.
     */
    private List<NewMailPush> mDeletedPushed = Collections.emptyList();
    /**
     * Cleared by dontUpdateNotifications, which must run before clear to take effect.
     */
    private boolean mShouldUpdateNotifications = true;

    public BaseNotificationCleaner(Context context, NotificationUpdater notificationUpdater, String profileId) {
        mContext = context;
        mProfileId = profileId;
        mNotificationUpdater = notificationUpdater;
    }

    protected NotificationUpdater getNotificationUpdater() {
        return mNotificationUpdater;
    }

    protected Context getContext() {
        return mContext;
    }

    protected String getAccount() {
        return mProfileId;
    }

    /**
     * This method calls at end of clear call if it performs actual notification deletion
     */
    protected void updateAction() {
        mNotificationUpdater.hideSummaryNotification(mProfileId);
        // The deleted pushes are passed so the updater can remove their entries.
        mNotificationUpdater.updateNotificationsBar(mProfileId, mDeletedPushed, true);
    }

    @Override
    public final void clear() throws SQLException, InterruptedException {
        final AsyncDbHandler.CommonResponse result = deleteAction();
        // A failed command, or one that matched no rows, skips both storing the list and updating
        // notifications.
        if(DatabaseCommand.isSuccess(result) && result.getCount() > 0) {
            LOG.i(result + " notification items was deleted from DB");
            mDeletedPushed = result.getList();
            if(mShouldUpdateNotifications) {
                updateAction();
            }
        } else {
            LOG.i("No notification items was deleted from DB");
        }
    }

    public void dontUpdateNotifications() {
        mShouldUpdateNotifications = false;
    }

    /**
     * Blocks the calling thread until the command finishes. Interruption is turned into an error
     * response instead of being thrown, while an execution failure is rethrown unchecked.
     */
    public AsyncDbHandler.CommonResponse<NewMailPush, String> deleteAction() {
        final PushDbCommandBase.CommandParams params = new PushDbCommandBase.CommandParams(mProfileId);
        final DeleteMailsCommand deleteCommand = new DeleteMailsCommand();
        try {
            // The raw cast widens the command's result type to the declared response type.
            return (AsyncDbHandler.CommonResponse) new GetPushDbCommandInProfile<>(
                    getContext(), params, deleteCommand).execute(RequestArbiter.getInstance(getContext())).get();
        } catch (InterruptedException e) {
            return new AsyncDbHandler.CommonResponse<>(e);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        return "BaseNotificationCleaner{" +
                "mProfileId='" + mProfileId + '\'' +
                ", mContext=" + mContext +
                ", mNotificationUpdater=" + mNotificationUpdater +
                '}';
    }
}
