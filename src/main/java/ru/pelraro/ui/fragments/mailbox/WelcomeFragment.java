/*
 * Shows a welcome screen for the account key held by the hosting WelcomeActivity and closes
 * through one of two buttons. Done finishes with RESULT_OK. Add-account logs an analytics event
 * and finishes with result code 2. A returned ADD_ACCOUNT_FROM_CHOOSER request also finishes with
 * RESULT_OK, whether that request succeeded or was canceled.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import java.util.LinkedHashMap;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.WelcomeActivity;

public class WelcomeFragment extends MailboxBaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.welcome_fragment, container, false);
        TextView accountText = (TextView) root.findViewById(R.id.welcome_account);
        View doneButton = root.findViewById(R.id.welcome_done);
        doneButton.setOnClickListener(new DoneClickListener());
        View addAccountButton = root.findViewById(R.id.welcome_add_account);
        addAccountButton.setOnClickListener(new AddAccountClickListener());
        // The cast requires the host activity to be a WelcomeActivity; any other activity throws
        // ClassCastException.
        accountText.setText(((WelcomeActivity) getActivity()).getAccountKey());
        return root;
    }

    private void finishWelcome() {
        getActivity().finish();
    }

    @Override
    public void onRequestResult(RequestCode code, int resultCode, Intent data) {
        // The base class handles the result first.
        super.onRequestResult(code, resultCode, data);
        // A canceled result counts as done too, so leaving the chooser still closes the welcome
        // screen with RESULT_OK.
        if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
            if (code == RequestCode.ADD_ACCOUNT_FROM_CHOOSER) {
                getActivity().setResult(Activity.RESULT_OK);
                finishWelcome();
            }
        }
    }

    private class AddAccountClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            trackAddAccountClick();
            // The caller receives 2, which differs from both RESULT_OK (-1) and RESULT_CANCELED
            // (0).
            getActivity().setResult(2);
            finishWelcome();
        }
    }

    @Analytics
    private void trackAddAccountClick() {
        ContextWrapper context;
        // When the fragment is detached, an AnalyticsContext is used instead, and the check below
        // then skips logging.
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new AnalyticsContext();
        }
        // The event is sent with an empty parameter map.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context)
                    .logEvent("Welcome_Add_Account_Clicked_Action", params);
        }
    }

    private class DoneClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            getActivity().setResult(Activity.RESULT_OK);
            finishWelcome();
        }
    }

}
