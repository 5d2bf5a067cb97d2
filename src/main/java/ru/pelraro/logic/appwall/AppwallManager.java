/*
 * Keeps one appwall section per configured smart-tag slot, keyed by slot id in configuration
 * order, and hands the sections to CommonDataManager for loading. Each load re-reads the
 * configuration and re-registers sections. Every registration creates a new NativeAppwallAd whose
 * custom params carry the account emails and, when present, the install campaign id. Banner click
 * and show events go to the ad of the section with the given id, so that section must have been
 * registered by an earlier load.
 */
package ru.pelraro.logic.appwall;

import android.accounts.Account;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.my.target.common.CustomParams;
import com.my.target.nativeads.NativeAppwallAd;
import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.fragments.adapter.AdSection;
import ru.pelraro.util.analytics.Distributors;
import ru.pelraro.utils.Locator;

public class AppwallManager implements AppwallController {

    private final Context context;
    private final CommonDataManager commonDataManager;
    /**
     * LinkedHashMap keeps slots in configuration order. Re-registering a slot replaces its section
     * and ad but keeps its position. Entries are never removed here, so slots that leave the
     * configuration stay in the map.
     */
    private final Map<Integer, AppwallSection> sectionsById = new LinkedHashMap<>();

    public AppwallManager(Context context) {
        // The application context is stored rather than the context passed in.
        this.context = context.getApplicationContext();
        this.commonDataManager = CommonDataManager.getInstance(context);
    }

    private List<Configuration.SmartTagConfig> loadConfigurations() {
        return ConfigurationRepository.from(context).getConfiguration().getSmartTagConfigs();
    }

    private void registerSections(List<Configuration.SmartTagConfig> sections) {
        for (Configuration.SmartTagConfig sectionTag : sections) {
            // The config's count value is the slot id. Every call builds a fresh ad with a cache
            // period of 60_000 * 60 = 3,600,000 ms, which is one hour.
            sectionsById.put(sectionTag.getCount(),
                    new AppwallSection(sectionTag, createAd(sectionTag.getCount(), 60_000 * 60)));
        }
    }

    /**
     * Target params are applied before the ad is returned, so they are in place before any load of
     * this ad.
     */
    private NativeAppwallAd createAd(int slotId, long cachePeriod) {
        NativeAppwallAd ad = new NativeAppwallAd(slotId, context);

        CustomParams customParams = ad.getCustomParams();
        applyParams(customParams);

        ad.setCachePeriod(cachePeriod);

        return ad;
    }

    /**
     * Returns the instance registered with the application-wide Locator rather than building a new
     * one.
     */
    public static AppwallController getManager(Context context) {
        return Locator.from(context.getApplicationContext()).locate(AppwallController.class);
    }

    @Override
    public void refresh() {
        // Sections are registered here and again inside loadAll, so each slot ends up with the ad
        // created by the second pass.
        registerSections(loadConfigurations());
        loadAll(new MailContentApi.CallbackHandler<SectionsCallback>() {
            @Override
            public void handle(MailContentApi.ValueConsumer<SectionsCallback> valueCallback) {
                valueCallback.call(new SectionsCallback() {
                    @Override
                    public void onSectionsLoaded(@Nullable List<AdSection> section) {
                        // When the callback runs, every registered ad gets the one-hour period
                        // again (60 * 60 * 1_000 = 3,600,000 ms). The loaded list is ignored.
                        for (AppwallSection old : sectionsById.values()) {
                            old.getAd().setCachePeriod(60 * 60 * 1_000);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void loadAll(MailContentApi.CallbackHandler<SectionsCallback> handler) {
        registerSections(loadConfigurations());
        // Copying the values gives the loader its own list, which later registrations into the map
        // do not change.
        List<AppwallSection> loadedSections = new ArrayList<>(sectionsById.values());
        commonDataManager.loadAdSections(loadedSections, handler);
    }

    @Override
    public void loadSection(int sectionId,MailContentApi.CallbackHandler<SectionsCallback> handler) {
        // Only a matching configuration entry is re-registered. If several match, the last one
        // wins. If none matches, the existing entry is used. If there is no entry either, get
        // returns null and a list holding null is passed on.
        for (Configuration.SmartTagConfig sectionTag : loadConfigurations()) {
            if (sectionTag.getCount() == sectionId) {
                registerSections(Collections.singletonList(sectionTag));
            }
        }
        List<AppwallSection> loadedSections = new ArrayList<>();
        loadedSections.add(sectionsById.get(sectionId));
        commonDataManager.loadAdSections(loadedSections, handler);
    }

    /**
     * Emails are always set, possibly as an empty array. The install campaign id is added under
     * the key shown only when it is non-null and non-empty.
     */
    private void applyParams(CustomParams customParams) {
        customParams.setEmails(accountEmails());
        final String installCampaignId = installCampaignId();
        if (!TextUtils.isEmpty(installCampaignId)) {
            customParams.setCustomParam("install_compaign_id", installCampaignId);
        }

    }

    private static String installCampaignId() {
        return Distributors.getInstallCampaignId();
    }

    /**
     * Maps each account of the given type to its name. With no such accounts the result is an
     * empty array.
     */
    private String[] accountEmails() {
        Account[] accounts = Authenticator.getInstance(context).getAccountsByType("com.my.mail");
        String[] emails = new String[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            emails[i] = accounts[i].name;
        }
        return emails;
    }


    @Override
    public void handleBannerClick(int sectionIndex, NativeAppwallBanner banner) {
        // Throws NullPointerException when no section is registered for the id. The same holds for
        // handleBannerShow.
        sectionsById.get(sectionIndex).getAd().handleBannerClick(banner);
    }

    @Override
    public void handleBannerShow(int sectionIndex, NativeAppwallBanner banner) {
        sectionsById.get(sectionIndex).getAd().handleBannerShow(banner);
    }
}
