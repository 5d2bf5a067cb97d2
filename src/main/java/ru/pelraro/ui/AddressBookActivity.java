/*
 * Shows the address book as a contact picker: it inflates the layout, adds the address book
 * fragment on a fresh start and logs a view event. Picking a contact returns its email and display
 * name to the caller as the activity result, while cancelling a folder login just closes the
 * screen. Snackbar requests from fragments are routed to a SnackbarUpdater bound to the
 * coordinator layout.
 */
package ru.pelraro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.data.contact.Contact;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.SnackbarUpdater;
import ru.pelraro.ui.fragments.mailbox.AddressBookFragment;
import ru.pelraro.ui.fragments.mailbox.FolderLoginListener;
import ru.pelraro.ui.fragments.mailbox.SnackbarMessage;

public class AddressBookActivity extends BaseMailActivity implements ContactCallback, FolderLoginListener {

    private SnackbarUpdater snackbarUpdater;

    @Override
    @Analytics
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addressbook);
        snackbarUpdater = new SnackbarUpdater((ViewGroup) findViewById(R.id.coordinator_layout),
                LayoutInflater.from(getHostContext()), getHostContext());
        // Skipped after recreation because the fragment manager restores the existing fragment;
        // adding again would stack a second copy.
        if (savedInstanceState == null) {
            addFragment(R.id.fragment_container, createAddressBookFragment());
        }
        Map<String, String> data = new LinkedHashMap<String, String>();
        if (!((Object) this instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(this).logEvent("Contacts_View", data);
        }
    }

    protected AddressBookFragment createAddressBookFragment() {
        return AddressBookFragment.newInstance();
    }

    @Override
    public void onContactSelected(Contact contact) {
        Intent intent = new Intent();
        intent.putExtra("contact_email", contact.getEmail());
        intent.putExtra("contact_display_name", contact.getDisplayName());
        // Callers read the "contact_email" and "contact_display_name" extras from the RESULT_OK
        // intent.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onFolderLoginCancelled(MailBoxFolder folder) {
        finish();
    }

    @Override
    public boolean showSnackbar(SnackbarMessage message) {
        snackbarUpdater.showMessage(message);
        // Returning true tells the caller the message was handled here.
        return true;
    }
}
