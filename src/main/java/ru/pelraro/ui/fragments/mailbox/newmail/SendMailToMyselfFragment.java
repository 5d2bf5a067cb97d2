/*
 * Compose fragment that asks its host activity to send, through OnSendListener.onSendRequested,
 * when validation fails, when sending is cancelled, when a progress request ends cancelled and
 * when a send resumes. If no activity is attached at that moment, sendPending is set instead.
 * onAttach replays the pending request and clears the flag, and the flag is also written to and
 * read back from instance state. On data restore it logs an analytics action, but only while the
 * fragment is added.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.registration.validator.UserDataValidator;
import ru.pelraro.ui.RequestCode;

public class SendMailToMyselfFragment extends PrefilledNewMailFragment {

    private boolean sendPending = false;

    public static SendMailToMyselfFragment create(NewMailParameters parameters) {
        SendMailToMyselfFragment fragment = new SendMailToMyselfFragment();
        Bundle args = createArgs(parameters, SelectMailContent.ContentType.HTML, SelectMailContent.ContentType.PLAIN_TEXT);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Reads the flag written in onSaveInstanceState, and defaults to false when it is
            // absent.
            sendPending = savedInstanceState.getBoolean("send_show_mail_fragment", false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (sendPending) {
            sendPending = false;
            sendWhenAttached();
        }
    }

    @Override
    @Analytics
    protected void onRestoreData(Bundle savedInstanceState) {
        super.onRestoreData(savedInstanceState);

        // On a fresh start the changes flag is cleared after super has restored the prefilled
        // data.
        if (savedInstanceState == null) {
            setHasChanges(false);
        }

        final String param = "Send";
        final ContextWrapper currentContext = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf(param));
        // When the fragment is not added, currentContext is an AnalyticsContext, and this check
        // skips logging.
        if (!(currentContext instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(currentContext).logEvent("MailToMyself_Action", params);
        }
    }

    @Override
    protected void showValidationError(UserDataValidator.Result result) {
        sendWhenAttached();
        super.showValidationError(result);
    }

    @Override
    public void onSendCancelled() {
        sendWhenAttached();
        super.onSendCancelled();
    }

    @Override
    public void onRequestResult(RequestCode code, int resultCode, Intent data) {
        // Only a cancelled PROGRESS result is handled here, and it does not reach super; every
        // other result is passed on.
        if (RequestCode.PROGRESS.equals(code) && resultCode == Activity.RESULT_CANCELED) {
            sendWhenAttached();
        } else {
            super.onRequestResult(code, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("send_show_mail_fragment", sendPending);
    }

    private void sendWhenAttached() {
        // getActivity is null while detached, which defers the request. The cast requires that the
        // host implement OnSendListener.
        final OnSendListener sendListener = (OnSendListener) getActivity();
        if (sendListener == null) {
            sendPending = true;
            return;
        }
        sendListener.onSendRequested();
    }

    @Override
    public void trySend() {
        // Notifies the host before the base class attempts the send.
        OnSendListener activity = ((OnSendListener) getActivity());
        activity.onSendRequested();
        super.trySend();
    }

    @Override
    public void onResumeSend() {
        super.onResumeSend();
        sendWhenAttached();
    }

    @Override
    protected boolean isSendEnabled() {
        return true;
    }

    /**
     * The host activity must implement this for the fragment's send requests to reach it.
     */
    public interface OnSendListener {
        void onSendRequested();
    }

}
