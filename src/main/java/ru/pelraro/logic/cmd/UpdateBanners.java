/*
 * Binds the generic UpdatePubNativeResultCommand to BannersContent. The constructor forwards the
 * content, and isAllAccounts hands the superclass a fresh, default-constructed BannersContent.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.cmd.database.UpdatePubNativeResultCommand;

/**
 * Stores the banners content that the ads server sent, as a new row or over the row planned for the
 * same place.
 */
public class UpdateBanners extends UpdatePubNativeResultCommand<BannersContent> {

    public UpdateBanners(Context context, @NonNull BannersContent params) {
        super(context, params);
    }

    @Override
    protected BannersContent isAllAccounts() {
        // A new empty instance on every call.
        return new BannersContent();
    }
}
