/*
 * Pairs a recipient value with its display title; TextUtils.isEmpty sends both a null and an empty
 * title to the value, so new NewMailSenderItem("x", "") gets title "x".
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.text.TextUtils;

/**
 * One address in a recipients field: the email itself and the name shown on its bubble, which is
 * the email when no name is known.
 */
public class NewMailSenderItem {

    public final String value;
    public final String title;

    public NewMailSenderItem(String value) {
        this(value, null);
    }

    public NewMailSenderItem(String value, String title) {
        this.value = value;
        this.title = TextUtils.isEmpty(title) ? value : title;
    }
}
