package ru.pelraro.ui.fragments.mailbox;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Item animator of the mail list and of the attachment strip of a letter.
 */
public class ContentProgress extends DefaultItemAnimator {
}
