/*
 * Joins a name and surname into one display string, name first.
 */
package ru.pelraro.utils;

import android.text.TextUtils;

/**
 * Person names.
 */
public class NameUtils {

    private NameUtils() {
    }

    /**
     * "Name Surname", leaving out an empty part.
     */
    public static String getFullName(String surname, String name) {
        if (TextUtils.isEmpty(surname)) {
            return name == null ? "" : name;
        }
        if (TextUtils.isEmpty(name)) {
            return surname;
        }
        // E.g. surname "S" and name "N" give "N S"; both empty or null give "".
        return name + " " + surname;
    }

    public static String buildFullName(String surname, String name) {
        return getFullName(surname, name);
    }
}
