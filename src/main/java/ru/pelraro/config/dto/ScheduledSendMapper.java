/*
 * Wraps the schedule DTO's enabled flag, default tab and delay in an immutable ScheduleSettings
 * value object whose equality covers all three fields.
 */
package ru.pelraro.config.dto;

import ru.pelraro.config.Configuration;
import ru.pelraro.mailapp.AppConfigSource.FeatureFlags;

public class ScheduledSendMapper {

    /**
     * The default tab is exposed as getDefaultTabName and the delay as getDefaultDelayMinutes.
     */
    public Configuration.ScheduleSettings toScheduledSend(FeatureFlags.ScheduleConfig dto) {
        return new ScheduledSendConfigImpl(dto.getScheduleSend(), dto.getDefaultTab(), dto.getDelay());
    }

    /**
     * The delay is stored and returned without conversion, so its unit is whatever the DTO
     * supplies.
     */
    public static class ScheduledSendConfigImpl implements Configuration.ScheduleSettings {

        private final boolean isEnabled;
        private final String defaultTab;
        private final long delay;

        /**
         * defaultTab must be non-null, because equals and hashCode dereference it.
         */
        public ScheduledSendConfigImpl(boolean isEnabled, String defaultTab, long delay) {
            this.isEnabled = isEnabled;
            this.defaultTab = defaultTab;
            this.delay = delay;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            ScheduledSendConfigImpl that = (ScheduledSendConfigImpl) o;

            if (isEnabled != that.isEnabled) {
                return false;
            }
            if (delay != that.delay) {
                return false;
            }
            // Tab names are compared by content, while the enabled flag and delay are compared
            // directly.
            return defaultTab.equals(that.defaultTab);

        }

        @Override
        public String toString() {
            return "ScheduledSendConfig{" +
                    "mIsEnabled=" + isEnabled +
                    ", mDefaultTab='" + defaultTab + '\'' +
                    ", mDelay=" + delay +
                    '}';
        }

        @Override
        public int hashCode() {
            int result = (isEnabled ? 1 : 0);
            result = 31 * result + defaultTab.hashCode();
            // Folds the 64-bit delay into an int by XORing its high and low halves, the same
            // result as Long.hashCode.
            result = 31 * result + (int) (delay ^ (delay >>> 32));
            return result;
        }

        @Override
        public boolean isEnabled() {
            return isEnabled;
        }

        @Override
        public String getDefaultTabName() {
            return defaultTab;
        }

        @Override
        public long getDefaultDelayMinutes() {
            return delay;
        }
    }

}
