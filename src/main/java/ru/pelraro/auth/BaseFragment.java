/*
 * Shows an error either in the layout's error_login TextView, which it makes visible, or as a long
 * toast when the layout has no such view.
 */
package ru.pelraro.auth;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.my.mail.R;

/**
 * A fragment of the login flow that can show an error to the user: in the screen's error view,
 * when its layout has one, else as a toast.
 */
public class BaseFragment extends Fragment {

    public void showErrorMessage(String message) {
        View root = getView();
        View errorView = root == null ? null : root.findViewById(R.id.error_login);
        // instanceof is false for null, so a missing view or a destroyed view hierarchy falls
        // through to the toast; with no activity either, the message is dropped.
        if (errorView instanceof android.widget.TextView) {
            ((android.widget.TextView) errorView).setText(message);
            errorView.setVisibility(View.VISIBLE);
        } else if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }
}
