/*
 * A single method; the implementer decides what picking a contact does.
 */
package ru.pelraro.ui;

import ru.pelraro.data.contact.Contact;

/**
 * The host of a contact list, told which contact was picked.
 */
public interface ContactCallback {
    void onContactSelected(Contact contact);
}
