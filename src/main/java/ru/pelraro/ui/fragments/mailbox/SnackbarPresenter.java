/*
 * Shows a message directly on the fragment's root view, through a new SnackbarUpdater for each
 * call. It needs no container id in the layout, but it works only while the fragment has a view
 * that is a ViewGroup and a context.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.logic.content.SnackbarUpdater;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Shows a snackbar message over the view of a fragment whose host shows none itself.
 */
@LogConfig(logLevel = Level.D, logTag = "SnackbarPresenter")
public class SnackbarPresenter {

    private static final Log LOG = Log.getLog(SnackbarPresenter.class);

    private final Fragment fragment;

    private SnackbarPresenter(Fragment fragment) {
        this.fragment = fragment;
    }

    public static SnackbarPresenter from(Fragment fragment) {
        return new SnackbarPresenter(fragment);
    }

    public void show(SnackbarMessage message) {
        View view = fragment.getView();
        // Before the view is created or after it is destroyed the view is null, which also fails
        // the instanceof check; the message is then logged and dropped, not shown anywhere else.
        if (!(view instanceof ViewGroup) || fragment.getContext() == null) {
            LOG.w("No view to show the snackbar on");
            return;
        }
        new SnackbarUpdater((ViewGroup) view, LayoutInflater.from(fragment.getContext()), fragment.getContext())
                .showMessage(message);
    }
}
