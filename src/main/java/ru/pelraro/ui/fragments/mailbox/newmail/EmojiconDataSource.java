package ru.pelraro.ui.fragments.mailbox.newmail;

import android.content.Context;

import github.ankushsachdeva.emojicon.v;
import github.ankushsachdeva.emojicon.w;

import java.util.List;

import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.utils.Locator;

/**
 * Supplies the emoji list from the app configuration, looked up through the application context on
 * each call.
 */
class EmojiconDataSource implements w {

    private Context context;

    public EmojiconDataSource(Context context) {
        this.context = context;
    }

    @Override
    public List<v> a() {
        return Locator.from(context.getApplicationContext()).locate(ConfigurationProvider.class).getConfiguration().getStickers();
    }
}
