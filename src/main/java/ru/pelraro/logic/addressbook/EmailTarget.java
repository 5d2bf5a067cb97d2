/*
 * Adapter contract for recipient autocomplete that can filter and track the chosen addresses.
 */
package ru.pelraro.logic.addressbook;

import android.widget.Filterable;
import android.widget.ListAdapter;

public interface EmailTarget extends Filterable, ListAdapter {
    void addEmail(String email);
    void removeEmail(String email);

    void notifyDataSetChanged();
}
