/*
 * Maps a share target name from a plate to the Android package a share intent can be limited to,
 * with UNKNOWN as the catch-all.
 */
package ru.pelraro.logic.plates;

import android.support.annotation.Nullable;

/**
 * Social networks a plate may share to, named by the plate's icon field, with their packages.
 */
public enum SocialShareType {
    VK("com.vkontakte.android"),
    OK("ru.ok.android"),
    FACEBOOK("com.facebook.katana"),
    TWITTER("com.twitter.android"),
    WHATSAPP("com.whatsapp"),
    TELEGRAM("org.telegram.messenger"),
    VIBER("com.viber.voip"),
    UNKNOWN(null);

    @Nullable
    private final String pkg;

    SocialShareType(@Nullable String pkg) {
        this.pkg = pkg;
    }

    /**
     * Null for UNKNOWN, which leaves the share intent open to any application.
     */
    @Nullable
    public String getPkg() {
        return pkg;
    }

    /**
     * Case-insensitive; null or an unknown name gives UNKNOWN.
     */
    public static SocialShareType create(@Nullable String name) {
        for (SocialShareType type : values()) {
            // Enum names are compared ignoring case, so "vk" and "Vk" both match VK.
            // equalsIgnoreCase of null is false, which routes null to UNKNOWN, and the name
            // "unknown" itself also gives UNKNOWN.
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
