/*
 * Common contract for item and group push filters: each has an id, a Type, an on/off state and a
 * title, and is both Parcelable and Serializable. Type ties each filter category to a settings key
 * and to a string resource shown when the category has no entries.
 */
package ru.pelraro.logic.pushfilters;

import android.os.Parcelable;

import com.my.mail.R;

import java.io.Serializable;

import ru.pelraro.data.entities.Identifier;

public interface PushFilter extends Parcelable, Serializable, Identifier<Long> {

    Type getFilterType();

    boolean getState();

    String getTitle();

    public static enum Type {
        SOCIAL("push_filtration_social_screen", R.string.push_filter_social_networks_not_found),
        SERVICE("push_filtration_coupon_screen", R.string.push_filter_coupon_services_not_found),
        FOLDER("push_filtration_folder_screen", R.string.push_filter_folders_not_found);

        private final String mKey;
        private final int mEmptyTitleId;

        Type(String key, int emptyTitleId) {
            this.mKey = key;
            this.mEmptyTitleId = emptyTitleId;
        }

        /**
         * Linear scan over the constants. For example, "push_filtration_folder_screen" gives
         * FOLDER. A key that matches no constant, null included, throws IllegalArgumentException.
         */
        public static Type fromKey(String key) {
            for (Type type : values()) {
                if (type.mKey.equals(key)) {
                    return type;
                }
            }
            throw new IllegalArgumentException("No support for this switchKey");
        }

        public int getEmptyTitleId() {
            return mEmptyTitleId;
        }

        public String getKey() {
            return mKey;
        }
    }
}
