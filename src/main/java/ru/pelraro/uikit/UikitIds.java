/*
 * Exposes the app's R values through constant holder classes; the private constructors keep them
 * from being instantiated.
 */
package ru.pelraro.uikit;

import com.my.mail.R;

/**
 * Resource ids the ui kit's views read.
 */
public final class UikitIds {

    private UikitIds() {
    }

    public static final class DimenIds {

        /**
         * How many pages the date picker pager shows at once.
         */
        public static final int date_picker_page_count = R.integer.date_picker_page_count;

        private DimenIds() {
        }
    }
}
