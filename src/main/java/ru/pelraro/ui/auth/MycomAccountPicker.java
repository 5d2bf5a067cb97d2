/*
 * Shows the account emails passed in the fragment arguments and starts SMS-type authentication for
 * the one the user taps. It reuses the Google picker layout and swaps that layout's logo image. A
 * tap packs a bundle and sends it to the message handler as an AUTHENTICATE message. The bundle
 * holds the chosen login, a password taken from the arguments, the SMS account type, the MYCOM
 * service and the full arguments. A failed authentication shows an invalid-code error and, only
 * while the fragment is attached, logs an analytics error event.
 */
package ru.pelraro.ui.auth;

import android.content.ContextWrapper;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.BaseAuthFragment;
import ru.pelraro.auth.EmailServiceResources;
import ru.pelraro.auth.Message;

public class MycomAccountPicker extends BaseAuthFragment
{
    private AdapterView.OnItemClickListener onAccountClickListener = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The list items are the strings from the "emails" argument list, so this cast holds.
            String login = (String) parent.getItemAtPosition(position);

            Bundle authAccount = new Bundle();
            authAccount.putString("authAccount", login);
            // The password comes from the fragment arguments, not from user input.
            authAccount.putString("password", getArguments().getString("BUNDLE_PARAM_PASSWORD"));
            authAccount.putString("mailru_accountType", Authenticator.Type.SMS.toString());
            authAccount.putString("EMAIL_SERVICE_TYPE", EmailServiceResources.MailServiceResources.MYCOM.getService());
            // All of the fragment arguments travel with the request as its extra bundle.
            authAccount.putBundle("extra_bundle", getArguments());

            getMessageHandler().onMessageHandle(new Message(Message.Id.AUTHENTICATE, authAccount));
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.google_account_picker_activity, container, false);
        ImageView googleLoginButton = (ImageView) view.findViewById(R.id.button_login_google);
        googleLoginButton.setImageResource(R.drawable.logo_mycom_center);
        setupAccountList(view);
        return view;
    }

    private void setupAccountList(View view)
    {
        Bundle arguments = getArguments();
        ArrayList<String> account = arguments.getStringArrayList("emails");
        // Each row uses the list item layout, and the email is bound into its google_account_name
        // text view.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.google_accounts_list_item, R.id.google_account_name, account);
        ListView accountsList = (ListView) view.findViewById(R.id.google_accounts_list);
        accountsList.setAdapter(adapter);
        accountsList.setOnItemClickListener(onAccountClickListener);

    }

    @Analytics
    @Override
    public void showAuthFailedError()
    {
        showErrorMessage(getString(R.string.sms_auth_invalid_code));
        // A detached fragment gets a placeholder AnalyticsContext, and the instanceof check below
        // then skips logging, so the event is only sent while attached.
        final ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Error", String.valueOf("invalid_code"));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("LoginMycom_Error", params);
        }
    }
}
