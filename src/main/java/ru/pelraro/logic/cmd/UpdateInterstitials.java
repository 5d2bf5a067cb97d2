/*
 * Binds the generic UpdatePubNativeResultCommand to Interstitial. The constructor forwards the
 * content, and isAllAccounts hands the superclass a fresh, default-constructed Interstitial.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.logic.content.Interstitial;
import ru.pelraro.data.cmd.database.UpdatePubNativeResultCommand;

/**
 * Stores the interstitial content that the ads server sent, as a new row or over the row planned for the
 * same place.
 */
public class UpdateInterstitials extends UpdatePubNativeResultCommand<Interstitial> {

    public UpdateInterstitials(Context context, @NonNull Interstitial params) {
        super(context, params);
    }

    @Override
    protected Interstitial isAllAccounts() {
        // A new empty instance on every call.
        return new Interstitial();
    }
}
