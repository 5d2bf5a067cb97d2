package ru.pelraro.ui.fragments.mailbox;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Item animator of the attachment gallery of a new letter.
 */
public class AttachItemAnimator extends DefaultItemAnimator {
}
