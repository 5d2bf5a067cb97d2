/*
 * Maps a service name string or a login's domain to an enum constant that holds the service's logo
 * and known domains. fromService reads the name carried in an intent extra and defaults to MYCOM.
 * fromAccount classifies a login by the text after its last '@' and defaults to OTHER.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.my.mail.R;


/**
 * The mail services a user can log in to, with what the login screens show for each.
 */
public class EmailServiceResources {

    /**
     * Only a holder for the enum; never instantiated.
     */
    private EmailServiceResources() {
    }

    public enum MailServiceResources {
        MYCOM(true, R.drawable.logo_mycom_center, "my.com"),
        GOOGLE(false, 0, "gmail.com", "googlemail.com"),
        OUTLOOK(false, 0, "outlook.com"),
        HOTMAIL(false, 0, "hotmail.com"),
        LIVE(false, 0, "live.com"),
        /**
         * The _DIRECT constants, LOGIN_TO_OTHER_DOMAIN and OTHER list no domains, so fromAccount
         * returns none of them except OTHER as its fallback.
         */
        OUTLOOK_DIRECT(false, 0),
        HOTMAIL_DIRECT(false, 0),
        LIVE_DIRECT(false, 0),
        LOGIN_TO_OTHER_DOMAIN(false, 0),
        OTHER(false, 0);

        /**
         * The value passed as the EMAIL_SERVICE_TYPE extra.
         */
        public final String service;
        private final boolean mMailDomain;
        @DrawableRes
        private final int mLogoResourceId;
        private final String[] mDomains;

        MailServiceResources(boolean mailDomain, @DrawableRes int logoResourceId, String... domains) {
            // The name is the constant's name, so renaming a constant changes the extra value that
            // fromService matches.
            this.service = name();
            mMailDomain = mailDomain;
            mLogoResourceId = logoResourceId;
            mDomains = domains;
        }

        public String getService() {
            return service;
        }

        /**
         * True for the app's own mail service.
         */
        public boolean isMailDomain() {
            return mMailDomain;
        }

        public boolean showLogo() {
            // 0 marks no logo, which every service but MYCOM passes.
            return mLogoResourceId != 0;
        }

        @DrawableRes
        public int getLogoResourceId() {
            return mLogoResourceId;
        }

        @StringRes
        public int getInvalidLoginTextId() {
            return R.string.invalid_email;
        }

        /**
         * The service named by an EMAIL_SERVICE_TYPE extra; the own service when none or an unknown
         * one is named.
         */
        public static MailServiceResources fromService(String service) {
            // Compares case-sensitively against constant names; a null or unknown name gives
            // MYCOM, not OTHER.
            if (service != null) {
                for (MailServiceResources resources : values()) {
                    if (resources.service.equals(service)) {
                        return resources;
                    }
                }
            }
            return MYCOM;
        }

        public static MailServiceResources fromAccount(Account account) {
            // account must not be null.
            return fromAccount(account.name);
        }

        /**
         * The service of the login's domain; OTHER for a domain no service has.
         */
        public static MailServiceResources fromAccount(String login) {
            int at = login == null ? -1 : login.lastIndexOf('@');
            String domain = at < 0 ? null : login.substring(at + 1).toLowerCase();
            for (MailServiceResources resources : values()) {
                for (String serviceDomain : resources.mDomains) {
                    if (serviceDomain.equals(domain)) {
                        return resources;
                    }
                }
            }
            return OTHER;
        }
    }
}
