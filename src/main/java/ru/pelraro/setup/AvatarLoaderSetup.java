/*
 * Provides the AvatarUrlSource service. The host provider is given the key "avatar" with default
 * scheme and host string resources, and the factory built over it produces the source that
 * createService returns.
 */
package ru.pelraro.setup;

import com.my.mail.R;

import ru.pelraro.MailApplication;
import ru.pelraro.imageloader.AvatarUrlBuilder;
import ru.pelraro.imageloader.AvatarUrlSource;
import ru.pelraro.network.PreferenceHostProvider;

class AvatarLoaderSetup extends ServiceSetup {
    @Override
    public Object createService(MailApplication application) {
        return createAvatarLoader(application);
    }

    protected AvatarLoaderSetup() {
        super(AvatarUrlSource.class);
    }

    public AvatarUrlSource createAvatarLoader(MailApplication application) {
        PreferenceHostProvider modernHostProvider = new PreferenceHostProvider(application, "avatar", R.string.avatar_default_scheme, R.string.avatar_default_host);
        return new AvatarUrlBuilder.AvatarUrlBuilderFactory(modernHostProvider).build();
    }
}
