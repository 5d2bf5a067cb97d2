/*
 * Finds a container for a snackbar on every call, first inside the fragment's own view and then
 * anywhere in its activity, and hands the message to a new SnackbarUpdater built on that
 * container. When neither place has a ViewGroup with that id, the text is shown as a long toast
 * instead.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import ru.pelraro.logic.content.SnackbarUpdater;

/**
 * Shows a snackbar message for a fragment whose host does not show snackbars itself: in the
 * container with the given id, looked up in the fragment's view and then in its activity. Without
 * such a container the text is shown as a toast.
 */
public class SnackbarHelper {

    private final Fragment fragment;
    @IdRes
    private final int containerId;

    private SnackbarHelper(Fragment fragment, @IdRes int containerId) {
        this.fragment = fragment;
        this.containerId = containerId;
    }

    public static SnackbarHelper forFragment(Fragment fragment, @IdRes int containerId) {
        return new SnackbarHelper(fragment, containerId);
    }

    public void show(SnackbarMessage message) {
        // A detached fragment has no activity to inflate with or to toast on, so the message is
        // dropped without notice.
        if (fragment.getActivity() == null) {
            return;
        }
        View container = fragment.getView() != null ? fragment.getView().findViewById(containerId) : null;
        if (container == null) {
            container = fragment.getActivity().findViewById(containerId);
        }
        // instanceof is false for null as well, so a container that was not found also falls
        // through to the toast.
        if (container instanceof ViewGroup) {
            new SnackbarUpdater((ViewGroup) container, LayoutInflater.from(fragment.getActivity()), fragment.getActivity())
                    .showMessage(message);
        } else {
            Toast.makeText(fragment.getActivity(), message.getText(), Toast.LENGTH_LONG).show();
        }
    }
}
