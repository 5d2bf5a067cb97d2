/*
 * Builds the show counters for the autocomplete and address-book contact-permission plates and
 * resets their stored state. Each counter and its store use the same name, so they share
 * preference keys. Both counters need zero launches and allow five shows. resetAll zeroes the
 * stored show count and the closed flag for both plates, and counters created afterwards read
 * those values back.
 */
package ru.pelraro.ui.fragments;

import android.content.Context;

public abstract class PlateCounterFactory {

    public static PlateShowCounter createAutocompleteCounter(Context context) {
        return new PlateShowCounter.LegacyPlateShowCounter(context, "autocomplete_contact_permissions_plate",
                "autocomplete_contact_permissions_plate", 0, 5);
    }

    private static PlateStore createAutocompletePlate(Context context) {
        return new ResettablePlateStore(context, "autocomplete_contact_permissions_plate");
    }

    public static PlateShowCounter createAddressbookCounter(Context context) {
        return new PlateShowCounter.LegacyPlateShowCounter(context, "addressbook_contact_permissions_plate",
                "addressbook_contact_permissions_plate", 0, 5);
    }

    private static PlateStore createAddressbookPlate(Context context) {
        return new ResettablePlateStore(context, "addressbook_contact_permissions_plate");
    }

    public static void resetAll(Context context) {
        for (PlateStore store : new PlateStore[] {
                createAutocompletePlate(context),
                createAddressbookPlate(context)
        }) {
            store.reset();
        }
    }
}
