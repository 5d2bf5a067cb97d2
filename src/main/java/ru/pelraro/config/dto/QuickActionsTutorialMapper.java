/*
 * Builds a quick-actions tutorial setting from its DTO, resolving the design name string to the
 * DesignName enum and falling back to SMALL_SWIPE_WITH_BACKGROUND when the name matches no
 * constant. The result is a private immutable value class whose equality covers all its fields.
 */
package ru.pelraro.config.dto;

import android.support.annotation.NonNull;

import java.util.Locale;

import ru.pelraro.config.Configuration;
import ru.pelraro.mailapp.AppConfigSource.FeatureFlags;

public class QuickActionsTutorialMapper {

    public Configuration.QuickActionsTutorial toQuickActionsTutorial(FeatureFlags.QuickActionsDto dto) {
        final Configuration.QuickActionsTutorial.DesignName name;
        // The name is upper-cased in Locale.ENGLISH, so a lowercase config value such as
        // "small_swipe_with_background" matches its constant on any device locale.
        try {
            name = Configuration.QuickActionsTutorial.DesignName.valueOf(dto.getTutorialDesignName().toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException ignored) {
            return new QuickActionsTutorialImpl(dto.getEnabled(), dto.getStartCounter(),
                    Configuration.QuickActionsTutorial.DesignName.SMALL_SWIPE_WITH_BACKGROUND);
        }
        return new QuickActionsTutorialImpl(dto.getEnabled(), dto.getStartCounter(), name);
    }

    /**
     * Holds the three values unchanged; equals and hashCode use all three, so two results built
     * from identical DTOs compare equal.
     */
    private static class QuickActionsTutorialImpl implements Configuration.QuickActionsTutorial {

        private final boolean mIsEnabled;

        private final int mStartCounter;

        @NonNull
        private final DesignName mName;

        QuickActionsTutorialImpl(boolean isEnabled, int startCounter, @NonNull DesignName name) {
            mIsEnabled = isEnabled;
            mStartCounter = startCounter;
            mName = name;
        }

        @Override
        public boolean isEnabled() {
            return mIsEnabled;
        }

        @Override
        public int getStartCounter() {
            return mStartCounter;
        }

        @Override
        @NonNull
        public DesignName getDesignName() {
            return mName;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            QuickActionsTutorialImpl that = (QuickActionsTutorialImpl) o;

            if (mIsEnabled != that.mIsEnabled) {
                return false;
            }
            if (mStartCounter != that.mStartCounter) {
                return false;
            }
            return mName == that.mName;

        }

        @Override
        public int hashCode() {
            // Standard 31-multiplier combination: the enabled flag contributes 1 or 0, then the
            // start counter is added, then the design name's hash.
            int result = (mIsEnabled ? 1 : 0);
            result = 31 * result + mStartCounter;
            result = 31 * result + mName.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "QuickActionsTutorialImpl{" +
                    "mIsEnabled=" + mIsEnabled +
                    ", mStartCounter=" + mStartCounter +
                    ", mName=" + mName +
                    '}';
        }
    }
}
