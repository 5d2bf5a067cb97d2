/*
 * Holds copies of resource ids from this package's R, grouped in nested classes named like R's own
 * (string, id, layout, drawable, integer, style). Callers can write
 * AppResources.string.email_empty where they would write R.string.email_empty. Every field is an
 * int id, not the resource's value, and has to be resolved through a Context or Resources. Strings
 * is the only group whose field names differ from their R entries.
 */
package ru.pelraro.resources;

/**
 * The resources of the registration and account picker screens, under the names those screens
 * use; the ids come from the generated R of this package.
 */
public final class AppResources {

    /**
     * No instances are made; only the nested constants are used.
     */
    private AppResources() {
    }

    /**
     * The key and the default of the registration host setting. The key field refers to the
     * registration_default_scheme resource, as the code has it.
     */
    public static final class Strings {
        public static final int registrationHostKey = R.string.registration_default_scheme;
        public static final int registrationHostDefault = R.string.registration_default_host;
    }

    /**
     * Ids of validation and label texts; each field has the same name as its R.string entry.
     */
    public static final class string {
        public static final int captcha_empty = R.string.captcha_empty;
        public static final int captcha_invalid_chars = R.string.captcha_invalid_chars;
        public static final int conjunction_and = R.string.conjunction_and;
        public static final int email_empty = R.string.email_empty;
        public static final int email_incorrect_first_letter = R.string.email_incorrect_first_letter;
        public static final int email_incorrect_last_letter = R.string.email_incorrect_last_letter;
        public static final int email_invalid_chars = R.string.email_invalid_chars;
        public static final int email_russian_letters = R.string.email_russian_letters;
        public static final int email_too_long = R.string.email_too_long;
        public static final int email_too_short = R.string.email_too_short;
        public static final int gender_not_selected = R.string.gender_not_selected;
        public static final int name_invalid_chars = R.string.name_invalid_chars;
        public static final int name_too_long = R.string.name_too_long;
        public static final int name_too_short = R.string.name_too_short;
        public static final int password_empty = R.string.password_empty;
        public static final int password_equals_login = R.string.password_equals_login;
        public static final int password_invalid_chars = R.string.password_invalid_chars;
        public static final int password_only_digits = R.string.password_only_digits;
        public static final int password_too_long = R.string.password_too_long;
        public static final int password_too_short = R.string.password_too_short;
        public static final int password_too_simple = R.string.password_too_simple;
        public static final int phone_code_empty = R.string.phone_code_empty;
        public static final int phone_code_invalid = R.string.phone_code_invalid;
        public static final int space_label = R.string.space_label;
    }

    /**
     * View ids of the gender choice, the account list and the progress text.
     */
    public static final class id {
        public static final int account_name = R.id.account_name;
        public static final int accounts_list = R.id.accounts_list;
        public static final int gender_female = R.id.gender_female;
        public static final int gender_male = R.id.gender_male;
        public static final int header_image = R.id.header_image;
        public static final int progress_text = R.id.progress_text;
    }

    /**
     * Layout ids of the account list row, the account picker and the custom progress view.
     */
    public static final class layout {
        public static final int account_list_item = R.layout.account_list_item;
        public static final int account_manager_picker = R.layout.account_manager_picker;
        public static final int custom_progress = R.layout.custom_progress;
    }

    /**
     * Backgrounds of an account row, with a separate one for the last row, and the header logo.
     */
    public static final class drawable {
        public static final int account_item_background = R.drawable.account_item_background;
        public static final int account_item_last_background = R.drawable.account_item_last_background;
        public static final int header_logo = R.drawable.header_logo;
    }

    public static final class integer {
        /**
         * An integer resource id; the minimum length itself has to be read through
         * Resources.getInteger.
         */
        public static final int min_email_length = R.integer.min_email_length;
    }

    public static final class style {
        /**
         * A style resource id for the custom progress dialog, to be passed where a style or theme
         * id is expected.
         */
        public static final int custom_progress_dialog = R.style.custom_progress_dialog;
    }
}
