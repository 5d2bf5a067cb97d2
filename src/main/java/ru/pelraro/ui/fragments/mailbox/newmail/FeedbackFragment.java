/*
 * Opens the editor as a feedback letter. It is started with empty parameters and overrides the
 * filling step, so the recipient, subject and body come from resources. The body holds the
 * manufacturer and model, the Android release and the app's version name. It begins with two line
 * breaks, and the focus hook puts the caret at position 0, so the user types above the device
 * details.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.my.mail.R;

import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.address.AddressParser;

/**
 * A letter to the support team: addressed to it, with the feedback subject, and with what the team
 * needs to know of the device and the app under the text.
 */
@LogConfig(logLevel = Level.D, logTag = "FeedbackFragment")
public class FeedbackFragment extends PrefilledNewMailFragment {

    private static final Log LOG = Log.getLog(FeedbackFragment.class);

    public static FeedbackFragment newInstance() {
        FeedbackFragment fragment = new FeedbackFragment();
        fragment.setArguments(createArguments(new NewMailParameters.Builder().build(),
                SelectMailContent.ContentType.HTML, SelectMailContent.ContentType.PLAIN_TEXT));
        return fragment;
    }

    @Override
    protected void fillFromArguments() {
        super.fillFromArguments();
        // Set after super so these values replace anything the parameters gave; with the empty
        // parameters from newInstance, super sets nothing.
        toAddresses = AddressParser.parse(getString(R.string.feedback_address));
        subject = getString(R.string.contactlistmenu_feedback);
        // Manufacturer and model are joined by one space; for example, a manufacturer "Acme" and a
        // model "X1" become "Acme X1".
        body = "\n\n" + getString(R.string.feedback_device_info, Build.MANUFACTURER + " " + Build.MODEL,
                Build.VERSION.RELEASE, getAppVersion());
    }

    private String getAppVersion() {
        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LOG.w("No package info", e);
            // An empty version name keeps the body buildable when the package lookup fails; the
            // warning is the only trace of the failure.
            return "";
        }
    }

    /**
     * The caret goes to the top of the text, above the device details.
     */
    @Override
    protected void requestInitialFocus() {
        bodyField.requestFocus();
        // Position 0 is before the two leading line breaks, so the caret sits above the device
        // details.
        bodyField.setSelection(0);
    }
}
