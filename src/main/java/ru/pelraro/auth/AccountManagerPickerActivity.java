/*
 * Screen that picks one of the account names passed in the accounts intent extra and returns a
 * login intent for it. With exactly one account it chooses that account at once and never shows a
 * list. Otherwise it shows the list and logs a view event with the accounts' domains as a JSON
 * array, unless the activity is an AnalyticsContext. Choosing an account resolves its mail
 * service, fills the login intent and finishes with result code 14. The chosen account is kept
 * across recreation through the saved instance state.
 */
package ru.pelraro.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.analytics.Formatter;
import ru.pelraro.auth.util.AuthUtils;
import ru.pelraro.resources.AppResources;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AccountManagerPickerActivity")
public class AccountManagerPickerActivity extends BaseToolbarActivity implements AdapterView.OnItemClickListener {

    private String selectedAccount = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getAccounts rereads the intent extra on each call; with one account the activity
        // finishes before any layout is set.
        if (getAccounts().length == 1) {
            selectAccount(0);
        } else {
            showAccounts(getAccounts());
        }
        if (savedInstanceState != null) {
            selectedAccount = savedInstanceState.getString("selected_account");
        }
    }

    @Analytics
    private void showAccounts(String[] accounts) {
        setContentView(AppResources.layout.account_manager_picker);
        ((ImageView) findViewById(AppResources.id.header_image)).setImageResource(AppResources.drawable.header_logo);
        initActionBar();
        ListView listView = (ListView) findViewById(AppResources.id.accounts_list);
        listView.setAdapter(new AccountsAdapter(this, accounts));
        listView.setOnItemClickListener(this);

        // Example: accounts from two domains give a two-element JSON array under Domains, one
        // domain per account, in list order.
        Map<String, String> params = new LinkedHashMap<>();
        AccountsJsonSerializer formatter = new AccountsJsonSerializer();
        params.put("Domains", String.valueOf(formatter.format(accounts)));
        // isEnabled always returns false, so the event is logged whenever this activity is not an
        // AnalyticsContext.
        boolean analytics = formatter.isEnabled();
        if (!((Object) this instanceof AnalyticsContext) && !analytics) {
            AnalyticsLoggers.getLogger(this).logEvent("AccountManager_Dialogue_View", params);
        }
    }

    private String[] getAccounts() {
        return getIntent().getStringArrayExtra("accounts");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectAccount(position);
    }

    private void selectAccount(int i) {
        // The list shows this same array, so the clicked position maps straight to the account.
        selectedAccount = getAccounts()[i];
        String mailService = EmailServiceResources.MailServiceResources.fromAccount(selectedAccount).getService();
        Intent loginIntent = LoginActivity.createLoginIntent(mailService, getPackageName());
        // The resolved service and the chosen address go under several keys, with
        // is_login_existing_account false and skip_service_chooser true.
        loginIntent.putExtra("EMAIL_SERVICE_TYPE", mailService);
        loginIntent.putExtra("add_account_login", selectedAccount);
        loginIntent.putExtra("is_login_existing_account", false);
        loginIntent.putExtra("skip_service_chooser", true);
        loginIntent.putExtra("selected_account", selectedAccount);
        // Hands the login intent back as result data under code 14 and closes the picker.
        setResult(14, loginIntent);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("selected_account", selectedAccount);
    }

    /**
     * Formats the account list as a JSON array of each account's domain, in input order.
     */
    static class AccountsJsonSerializer implements Formatter<String[]> {

        @Override
        public String format(String[] value) {
            JSONArray result = new JSONArray();
            for (String account : value) {
                result.put(AuthUtils.getDomain(account));
            }
            return result.toString();
        }

        public boolean isEnabled() {
            return false;
        }
    }

    private static class AccountsAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        private final String[] accounts;

        public AccountsAdapter(Context context, String[] accounts) {
            this.accounts = accounts;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null array gives an empty list rather than failing.
            return accounts == null ? 0 : accounts.length;
        }

        @Override
        public Object getItem(int position) {
            return accounts[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart; clicks are resolved by
            // position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the view the list passes in and inflates only when there is none.
            if (convertView == null) {
                convertView = inflater.inflate(AppResources.layout.account_list_item, parent, false);
            }

            TextView textView = (TextView) convertView.findViewById(AppResources.id.account_name);
            // Names are shown in lower case, while the array keeps the original case, which is
            // what selectAccount returns.
            textView.setText(accounts[position].toLowerCase());
            // Worked out on each bind because recycled views move between positions; only the
            // final row gets the last-item background.
            boolean last = position == getCount() - 1;
            textView.setBackgroundResource(last ? AppResources.drawable.account_item_last_background : AppResources.drawable.account_item_background);

            return convertView;
        }
    }
}
