/*
 * Address book screen that lists one row per phone number instead of one row per contact. It swaps
 * in its own contacts event, which loads contacts with accounts through the data manager. It also
 * swaps in an adapter that expands each incoming contact into single-phone copies, and each row's
 * label is that one phone, formatted.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.data.contact.Contact;
import ru.pelraro.data.contact.Phone;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.ui.fragments.adapter.ContactsAdapter;
import ru.pelraro.utils.PhoneFormatter;

public class SelectPhoneFragment extends AddressBookFragment {

    /**
     * Returns a new instance each call.
     */
    public static SelectPhoneFragment newInstance() {
        return new SelectPhoneFragment();
    }

    @NonNull
    @Override
    protected GetContactsEvent createGetContactsEvent() {
        return new GetContactsWithPhones(this);
    }

    @NonNull
    @Override
    protected ContactsAdapter createAdapter() {
        return new ContactsAdapter(getActivity(), contactsHost) {
            @Override
            public void setContacts(List<Contact> contacts) {
                // The adapter stores the expanded list, never the list it was handed.
                super.setContacts(splitContactsByPhone(contacts));
            }

            // A contact with two phones yields two entries, each holding one of its phones, in the
            // contact's phone order. A contact with no phones yields nothing and is dropped.
            private List<Contact> splitContactsByPhone(List<Contact> contacts) {
                ArrayList<Contact> result = new ArrayList<Contact>();
                for (Contact contact : contacts) {
                    if (!contact.getPhones().isEmpty()) {
                        for (Phone phone : contact.getPhones()) {
                            // setPhones is applied to the copy, not to the contact taken from the
                            // input list.
                            Contact newContact = contact.copy();
                            newContact.setPhones(Collections.singletonList(phone));
                            result.add(newContact);
                        }
                    }
                }

                return result;
            }

            // Rows built by the split hold exactly one phone, so the first phone is the row's
            // phone. An empty phone list gives an empty label.
            protected String formatPhoneLabel(Contact contact) {
                if (contact.getPhones().isEmpty()) {
                    return "";
                } else {
                    return PhoneFormatter.format(contact.getPhones().iterator().next().getPhoneNumber());
                }
            }
        };
    }

    private static class GetContactsWithPhones extends GetContactsEvent {

        GetContactsWithPhones(AddressBookFragment fragment) {
            super(fragment);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // The holder is passed as the access callback, and this event goes along as the second
            // argument.
            getDataManagerOrThrow().loadContactsWithAccounts(holder, this);
        }
    }

}
