/*
 * Holds one autocomplete candidate: an address, its display name, a priority and the kind of match
 * that found it.
 */
package ru.pelraro.logic.addressbook;

import ru.pelraro.data.contact.Contact;

public class Suggestion {
    public String email;
    public String displayName;
    public Integer priority;
    public AddressbookAutoCompleteAdapter.SudggestionType type;

    public Suggestion() {
    }

    public Suggestion(String email, String displayName, int priority, AddressbookAutoCompleteAdapter.SudggestionType type) {
        this.displayName = displayName;
        this.email = email;
        this.priority = priority;
        this.type = type;
    }

    public Suggestion(Contact contact, AddressbookAutoCompleteAdapter.SudggestionType type) {
        this.email = contact.getEmail();
        this.displayName = contact.getDisplayName();
        this.priority = contact.getPriority();
        this.type = type;
    }
    /**
     * Equality and hash use only the email, so a set keeps one suggestion per address whatever its
     * name, priority or kind; the email must be non-null.
     */
    @Override
    public int hashCode() {
        return email.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (getClass() != other.getClass()) {
            return false;
        }

        Suggestion that = (Suggestion)other;

        return this.email.equals(that.email);
    }

    @Override
    public String toString() {
        return email + " : " + displayName + " : " + priority + " : " + type;
    }
}
