/*
 * Lists the security screen's accounts from the adapter's own copy of the list, one row per login,
 * each with a terminate button. On each bind the visibility controller decides whether the button
 * is enabled. A tap passes the row's profile to the listener.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.ui.settings.ChooseAccountActivity;

/**
 * The accounts of the security screen, each with a button that ends its sessions on other
 * devices; the button works for the accounts the visibility controller lets through.
 */
public class AccountsAdapter extends BaseAdapter {

    public interface OnAccountTerminateListener {
        void onAccountTerminate(MailboxProfile profile);
    }

    private final Context context;
    private final OnAccountTerminateListener listener;
    private final ChooseAccountActivity.VisibilityController visibilityController;
    /**
     * Always a private copy; setAccounts replaces it whole and it is never changed in place.
     */
    private List<MailboxProfile> accounts;

    public AccountsAdapter(Context context, List<MailboxProfile> accounts, OnAccountTerminateListener listener,
                           ChooseAccountActivity.VisibilityController visibilityController) {
        this.context = context;
        this.accounts = new ArrayList<>(accounts);
        this.listener = listener;
        this.visibilityController = visibilityController;
    }

    public void setAccounts(List<MailboxProfile> accounts) {
        // Only swaps the copy; the caller must notify the adapter for the list to redraw.
        this.accounts = new ArrayList<>(accounts);
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public MailboxProfile getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.security_account_item, parent, false);
        final MailboxProfile profile = getItem(position);
        ((TextView) view.findViewById(R.id.security_account_login)).setText(profile.getLogin());
        View terminate = view.findViewById(R.id.security_account_terminate);
        // A null controller enables every button; otherwise the controller decides for each login,
        // given the app's account manager wrapper.
        terminate.setEnabled(visibilityController == null || visibilityController.isEnabled(
                Authenticator.getAccountManagerWrapper(context.getApplicationContext()), profile.getLogin()));
        terminate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so the constructor needs a non-null
                // one.
                listener.onAccountTerminate(profile);
            }
        });
        return view;
    }
}
