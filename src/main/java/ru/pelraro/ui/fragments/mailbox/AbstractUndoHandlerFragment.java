/*
 * Shows undo snackbars for undoable commands, and reattaches a pending detachable that an intent
 * passes in. onUndoShown builds a snackbar whose action button calls runUndo and whose dismiss
 * callback calls flushUndo. The command is therefore reverted when the user taps the action, or
 * committed once the snackbar goes away. The host activity must implement FolderLoginListener to
 * display the snackbar. handleUndoExtra reads a numeric key from the "extra_undo" extra, looks it
 * up through TransitionUtils and attaches this fragment to the detachable it finds.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.my.mail.R;

import ru.pelraro.logic.cmd.UndoNotifier;
import ru.pelraro.logic.cmd.Undoable;
import ru.pelraro.logic.content.Detachable;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.util.TransitionUtils;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.sound.Sound;
import ru.pelraro.util.sound.SoundService;

@LogConfig(logLevel = Level.D, logTag = "AbstractUndoHandlerFragment")
public class AbstractUndoHandlerFragment extends MailboxBaseFragment implements UndoNotifier {

    private static final Log log = Log.getLog(AbstractUndoHandlerFragment.class);

    public void handleUndoExtra(Intent intent) {
        if (intent != null) {
            String key = intent.getStringExtra("extra_undo");
            if (!TextUtils.isEmpty(key)) {
                // The extra holds a decimal integer as a string, and parseInt throws
                // NumberFormatException for any other text.
                int value = Integer.parseInt(key);
                Detachable detachable = TransitionUtils.from(getContext()).get(value);
                // A key with no matching entry is skipped without any attach.
                if (detachable != null) {
                    detachable.onAttach(this);
                }
            }
        }
    }

    @Override
    public void onUndoShown(final Undoable undoable, String message, Sound sound) {
        View.OnClickListener undoListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undoable.runUndo();
            }
        };

        // The duration comes from the undo delay setting, cast to int. UndoCallback ties the
        // snackbar's dismissal to flushUndo.
        SnackbarMessage snackbarMessage = new SnackbarMessage()
                .setDuration((int) BaseSettingsActivity.getUndoDelay(getContext()))
                .setText(message)
                .setAction(getString(R.string.undo_button), undoListener)
                .setCallback(new UndoCallback(undoable));

        ((FolderLoginListener)getActivity()).showSnackbar(snackbarMessage);
        // A null sound shows the snackbar without playing anything.
        if (sound != null) {
            SoundService.fromContext(getContext()).play(sound);
        }
    }

    @Override
    public void onUndoDismissed() {
    }

    /**
     * Links the snackbar lifecycle to the Undoable: dismissal commits the command through
     * flushUndo, and showing only logs.
     */
    private static class UndoCallback implements FolderLoginListener.SnackCallback {

        private final Undoable listener;

        private UndoCallback(Undoable listener) {
            this.listener = listener;
        }

        @Override
        public void onDismissed() {
            log.d("onDismissed()");
            listener.flushUndo();
        }

        @Override
        public void onShown() {
            log.d("onShown()");
        }
    }
}
