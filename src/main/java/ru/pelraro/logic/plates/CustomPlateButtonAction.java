/*
 * Maps the actions a custom plate button can trigger to code run against the host activity. Each
 * constant overrides the abstract execute with its own body. Marking all as read records the plate
 * as executed and then shows a confirmation dialog built from the current profile's unread count.
 * Enabling meta threads changes thread settings through the application context, and POSTPONE does
 * nothing.
 */
package ru.pelraro.logic.plates;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.MarkAllAsReadDialog;
import ru.pelraro.ui.fragments.adapter.ExecutedFlagStore;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.ui.presentation.Plate;

public enum CustomPlateButtonAction {
    MARK_ALL_AS_READ {

        private static final String TAG_MARK_ALL_AS_READ = "mark_all_as_read_confirm";

        @Override
        public void execute(Plate plate, FragmentActivity activity) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            CommonDataManager dataManager = CommonDataManager.getInstance(activity);
            long profileId = dataManager.getCurrentProfileId();
            // Taken first because the dialog is created with it; for example, 12 unread messages
            // in the folder gives a dialog created with 12.
            int unreadCount = unreadCount(dataManager, profileId);
            // The executed flag is stored under the plate's preference key before the dialog
            // appears, so it stays set even if the user dismisses the dialog.
            new ExecutedFlagStore(activity.getApplicationContext(), plate.getPrefKey()).setExecuted();
            MarkAllAsReadDialog markAllAsReadDialog = MarkAllAsReadDialog.create(profileId, plate, unreadCount);
            markAllAsReadDialog.setRequestCode(RequestCode.MARK_ALL_AS_READ);
            // commitAllowingStateLoss lets the dialog be added even after the activity has saved
            // its state, at the cost of the addition possibly not being restored.
            fragmentManager.beginTransaction()
                    .add(markAllAsReadDialog,
                            TAG_MARK_ALL_AS_READ)
                    .commitAllowingStateLoss();
        }

        private int unreadCount(CommonDataManager dataManager, long profileId) {
            MailBoxFolder inbox = dataManager.getContentCache().getFolderCache().findOwn(profileId);
            // A missing folder yields 0 rather than failing.
            return inbox != null ? inbox.getUnreadMessagesCount() : 0;
        }
    },
    POSTPONE {

        @Override
        public void execute(Plate plate, FragmentActivity activity) {

        }
    },
    ENABLE_META_THREADS {
        @Override
        public void execute(Plate plate, FragmentActivity activity) {
            ThreadPreferenceActivity.enableMetaThreads(activity.getApplicationContext());
        }
    };

    public abstract void execute(Plate plate, FragmentActivity activity);
}
