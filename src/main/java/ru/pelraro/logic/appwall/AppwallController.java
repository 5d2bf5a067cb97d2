/*
 * Interface for loading appwall ad sections and passing banner clicks and shows to the ads.
 * Results arrive asynchronously: the handler is given a SectionsCallback.
 */
package ru.pelraro.logic.appwall;

import android.support.annotation.Nullable;

import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.List;

import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.ui.fragments.adapter.AdSection;

public interface AppwallController {

    void loadSection(int i,MailContentApi.CallbackHandler<SectionsCallback> handler);

    void loadAll(MailContentApi.CallbackHandler<SectionsCallback> handler);

    void refresh();

    void handleBannerClick(int sectionIndex, NativeAppwallBanner banner);

    void handleBannerShow(int sectionIndex, NativeAppwallBanner banner);

    interface SectionsCallback {
        /**
         * Receives the built sections. The list is marked nullable, so an implementation may pass
         * null instead of a list.
         */
        void onSectionsLoaded(@Nullable List<AdSection> section);
    }

}
