/*
 * Pairs a smart-tag configuration entry with its appwall ad and works out the section's display
 * title. Identity is the slot id alone, so two sections for the same slot are equal whatever ads
 * they hold.
 */
package ru.pelraro.logic.appwall;

import android.content.Context;
import android.text.TextUtils;

import com.my.mail.R;
import com.my.target.nativeads.NativeAppwallAd;

import ru.pelraro.config.Configuration;

public class AppwallSection {

    private final Configuration.SmartTagConfig section;
    private final NativeAppwallAd ad;

    public AppwallSection(Configuration.SmartTagConfig section, NativeAppwallAd ad) {
        this.section = section;
        this.ad = ad;
    }

    public int getSlotId() {
        return section.getCount();
    }

    /**
     * The configured title comes first. Otherwise the subtitle is treated as a string resource
     * name. If that lookup throws, a generic section label is returned. For example, an unknown
     * name gives identifier 0, and getString(0) throws Resources.NotFoundException.
     */
    public String getTitle(Context context) {
        if (!TextUtils.isEmpty(section.getTitle())) {
            return section.getTitle();
        }
        try {
            return context.getString(context.getResources().getIdentifier(section.getSubtitle(), "string", "com.my.mail"));
        } catch (Exception e) {
            return context.getString(R.string.adman_wall_section);
        }
    }

    public NativeAppwallAd getAd() {
        return ad;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AppwallSection that = (AppwallSection) o;
        if (section.getCount() != that.getSlotId()) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return section.getCount();
    }
}
