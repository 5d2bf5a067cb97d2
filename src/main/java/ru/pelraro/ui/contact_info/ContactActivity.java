/*
 * Hosts a ContactInfoFragment in the activity's content view, built from the serializable
 * ContactInfo passed in the launching intent under the "contactInfo" extra.
 */
package ru.pelraro.ui.contact_info;

import android.os.Bundle;

import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.fragments.mailbox.ContactInfoFragment;

public class ContactActivity extends BaseMailActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContactInfoFragment.ContactInfo contactInfo = (ContactInfoFragment.ContactInfo) getIntent().getSerializableExtra("contactInfo");
        ContactInfoFragment fragment = ContactInfoFragment.newInstance(contactInfo);
        addFragment(android.R.id.content, fragment);
    }
}
