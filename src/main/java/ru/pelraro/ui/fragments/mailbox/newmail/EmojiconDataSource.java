/*
 * Supplies sticker packs to the emoji keyboard library by reading them from the app configuration.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.content.Context;

import github.ankushsachdeva.emojicon.StickerPack;
import github.ankushsachdeva.emojicon.StickerPackSource;

import java.util.List;

import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.utils.Locator;

class EmojiconDataSource implements StickerPackSource {

    private Context context;

    public EmojiconDataSource(Context context) {
        this.context = context;
    }

    @Override
    public List<StickerPack> getStickerPacks() {
        // Re-reads the configuration on every call, so no packs are kept in this object.
        return Locator.from(context.getApplicationContext()).locate(ConfigurationProvider.class).getConfiguration().getStickers();
    }
}
