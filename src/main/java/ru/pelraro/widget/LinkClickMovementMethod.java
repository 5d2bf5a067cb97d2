/*
 * Gives one shared LinkMovementMethod, created on the first request. The method is synchronized so
 * that concurrent first calls do not create two instances.
 */
package ru.pelraro.widget;

import android.text.method.LinkMovementMethod;

/**
 * Lets the links of a text be clicked; one instance serves every text view.
 */
public class LinkClickMovementMethod extends LinkMovementMethod {

    private static LinkClickMovementMethod instance;

    public static synchronized LinkClickMovementMethod getInstance() {
        if (instance == null) {
            instance = new LinkClickMovementMethod();
        }
        return instance;
    }
}
