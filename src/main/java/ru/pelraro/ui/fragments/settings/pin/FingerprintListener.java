package ru.pelraro.ui.fragments.settings.pin;

/**
 * Hears how a fingerprint read ended: a match, a failed read (shown as an error while the reader
 * goes on listening), or the reader being given up.
 */
public interface FingerprintListener {

    void onFingerprintSuccess();

    void showProgressDelayed();

    void onFingerprintCanceled();
}
