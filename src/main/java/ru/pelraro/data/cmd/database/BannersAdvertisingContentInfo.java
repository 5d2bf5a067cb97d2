/*
 * Builds a banner request with a fixed BANNERS type and a location, plus optional participants,
 * categories, sender and list size. The with* setters change this same instance and return it, so
 * calls can be chained. The participants string is parsed into addresses and their host parts. The
 * list size is always stored in portrait form, and acceptVisitor hands all fields to visitBanners.
 */
package ru.pelraro.data.cmd.database;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.logic.content.Advertising;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.utils.address.AddressParser;
import ru.pelraro.utils.address.AddressToken;

public class BannersAdvertisingContentInfo extends AdvertisingContentInfo {
    private static final long serialVersionUID = -2109241783360607311L;

    /**
     * Turns a measured size into portrait form. PORTRAIT keeps width and height as they are;
     * LANDSCAPE swaps them, so a 1920 by 1080 landscape size becomes from(1080, 1920).
     */
    public enum ScreenOrientation {
        PORTRAIT {
            @Override
            Advertising.MailListSize convertToPortraitSize(int width, int height) {
                return Advertising.MailListSize.from(width, height);
            }
        }, LANDSCAPE {
            @Override
            Advertising.MailListSize convertToPortraitSize(int width, int height) {
                return Advertising.MailListSize.from(height, width);
            }
        };

        abstract Advertising.MailListSize convertToPortraitSize(int width, int height);
    }

    @Nullable
    private Collection<String> mParticipants;
    @Nullable
    private Collection<MailItemTransactionCategory> mCategories;
    private String mSender;
    /**
     * Starts as zeros, so the visitor gets a value even when withMailListSize is never called.
     */
    private Advertising.MailListSize mPortraitMailListSize = Advertising.MailListSize.zeros();

    public BannersAdvertisingContentInfo(AdLocation location) {
        super(Advertising.Type.BANNERS, location);
    }

    /**
     * A null argument leaves any earlier participants in place, while a non-null one replaces them
     * with a fresh parsed set.
     */
    public BannersAdvertisingContentInfo withParticipants(@Nullable String participants) {
        if (participants != null) {
            mParticipants = parseParticipants(participants);
        }
        return this;
    }

    /**
     * Unlike withParticipants, passing null here clears the categories that were set before.
     */
    public BannersAdvertisingContentInfo withCategories(@Nullable Collection<MailItemTransactionCategory> categories) {
        mCategories = categories;
        return this;
    }

    public BannersAdvertisingContentInfo withSender(String sender) {
        mSender = sender;
        return this;
    }

    public BannersAdvertisingContentInfo withMailListSize(int width, int height, ScreenOrientation orientation) {
        mPortraitMailListSize = orientation.convertToPortraitSize(width, height);
        return this;
    }

    @Override
    public <V> V acceptVisitor(AdvertisingContentInfoVisitor<V> visitor) {
        // Participants and categories may reach the visitor as null when they were never set.
        return visitor.visitBanners(getLocation(), mParticipants, mCategories, mSender, mPortraitMailListSize);
    }

    private Collection<String> parseParticipants(String participants) {
        final Set<String> parsedParticipants = new HashSet<>();
        for (AddressToken participant : AddressParser.parse(participants)) {
            String address = participant.getAddress();
            if (!TextUtils.isEmpty(address) && address.contains("@")) {
                parsedParticipants.add(address);
                String[] host = address.split("@");
                if (host.length > 1) {
                    parsedParticipants.add(host[1]);
                }
            }
        }
        return parsedParticipants;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The superclass check covers type and location; the list size takes no part in equality
        // or in the hash.
        if (!super.equals(o)) return false;

        BannersAdvertisingContentInfo that = (BannersAdvertisingContentInfo) o;

        if (mParticipants != null ? !mParticipants.equals(that.mParticipants) : that.mParticipants != null)
            return false;
        if (mCategories != null ? !mCategories.equals(that.mCategories) : that.mCategories != null)
            return false;
        return mSender != null ? mSender.equals(that.mSender) : that.mSender == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (mParticipants != null ? mParticipants.hashCode() : 0);
        result = 31 * result + (mCategories != null ? mCategories.hashCode() : 0);
        result = 31 * result + (mSender != null ? mSender.hashCode() : 0);
        return result;
    }
}
