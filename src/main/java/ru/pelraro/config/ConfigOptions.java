/*
 * Immutable set of option values (a name, an enabled flag, a URL and two boolean flags) filled in
 * through the nested Builder and fixed by build(). Each setter returns the builder so calls can be
 * chained. Fields never set keep Java defaults: null for name and url, false for the booleans. The
 * private constructor reads the builder's fields once, so later builder calls do not change an
 * instance already built.
 */
package ru.pelraro.config;

public class ConfigOptions {

    private final String name;

    private final boolean enabled;

    private final String url;

    private final boolean flagD;

    private final boolean flagE;

    private ConfigOptions(Builder builder) {
        name = builder.name;
        enabled = builder.enabled;
        url = builder.url;
        flagD = builder.flagD;
        flagE = builder.flagE;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns the value given to setFlagD on the builder.
     */
    public boolean isConfirmationRequired() {
        return flagD;
    }

    /**
     * Returns the value given to setFlagE on the builder.
     */
    public boolean isMailShortcut() {
        return flagE;
    }

    public static class Builder {

        private String name;

        private boolean enabled;

        private String url;

        private boolean flagD;

        private boolean flagE;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setFlagD(boolean flagD) {
            this.flagD = flagD;
            return this;
        }

        public Builder setFlagE(boolean flagE) {
            this.flagE = flagE;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current values, so one builder can
         * produce several differing objects.
         */
        public ConfigOptions build() {
            return new ConfigOptions(this);
        }
    }
}
