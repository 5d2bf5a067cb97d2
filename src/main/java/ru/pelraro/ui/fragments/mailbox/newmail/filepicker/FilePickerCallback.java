/*
 * Declares a callback with no arguments that reports a finished file pick.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

interface FilePickerCallback {
    void onFinished();
}
