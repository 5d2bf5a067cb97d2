/*
 * Address-book screen that uses SelectPhoneFragment and, when a contact is picked, returns that
 * contact's first phone under "extra_phone" with RESULT_OK, then closes.
 */
package ru.pelraro.ui;

import android.content.Intent;

import java.io.Serializable;

import ru.pelraro.data.contact.Contact;
import ru.pelraro.ui.fragments.mailbox.AddressBookFragment;
import ru.pelraro.ui.fragments.mailbox.SelectPhoneFragment;

public class SelectPhoneActivity extends AddressBookActivity {
    @Override
    protected AddressBookFragment createAddressBookFragment() {
        return SelectPhoneFragment.newInstance();
    }

    @Override
    public void onContactSelected(Contact contact) {
        Intent intent = new Intent();
        // The first element in getPhones() iteration order is taken and cast to Serializable so it
        // can be stored as an intent extra.
        intent.putExtra("extra_phone", (Serializable) contact.getPhones().iterator().next());
        setResult(RESULT_OK, intent);
        finish();
    }
}
