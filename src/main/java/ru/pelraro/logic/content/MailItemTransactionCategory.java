/*
 * Transaction categories a mail can be tagged with. Most carry a TransactionInfo holding string,
 * color and drawable resource ids plus a lowercase name. toString gives the lowercase form, and
 * from() looks a category up by its constant name. Newsletter and no-category carry no info and
 * are listed as visibility restricted.
 */
package ru.pelraro.logic.content;

import android.support.annotation.Nullable;

import com.my.mail.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

public enum MailItemTransactionCategory {
    /**
     * Both the info object and the constant override toString with the same lowercase word as
     * getName.
     */
    ORDER(new TransactionInfo() {
        @Override
        public int getTitleResId() {
            return R.string.transaction_category_order;
        }

        @Override
        public int getColorResId() {
            return R.color.transaction_order;
        }

        @Override
        public int getIconResId() {
            return R.drawable.mrk_order;
        }

        @Override
        public String getName() {
            return "order";
        }

        @Override
        public String toString() {
            return "order";
        }
    }) {

        @Override
        public String toString() {
            return "order";
        }

    },
    TRAVEL(new TransactionInfo() {
        @Override
        public int getTitleResId() {
            return R.string.transaction_category_travel;
        }

        @Override
        public int getColorResId() {
            return R.color.transaction_travel;
        }

        @Override
        public int getIconResId() {
            return R.drawable.mrk_travels;
        }

        @Override
        public String getName() {
            return "travel";
        }

        @Override
        public String toString() {
            return "travel";
        }
    }) {
        @Override
        public String toString() {
            return "travel";
        }
    },
    FINANCE(new TransactionInfo() {
        @Override
        public int getTitleResId() {
            return R.string.transaction_category_finance;
        }

        @Override
        public int getColorResId() {
            return R.color.transaction_finance;
        }

        @Override
        public int getIconResId() {
            return R.drawable.mrk_finance;
        }

        @Override
        public String getName() {
            return "finance";
        }

        @Override
        public String toString() {
            return "finance";
        }
    }) {
        @Override
        public String toString() {
            return "finance";
        }
    },
    REGISTRATION(new TransactionInfo() {
        @Override
        public int getTitleResId() {
            return R.string.transaction_category_registration;
        }

        @Override
        public int getColorResId() {
            return R.color.transaction_registration;
        }

        @Override
        public int getIconResId() {
            return R.drawable.mrk_registration;
        }

        @Override
        public String getName() {
            return "registration";
        }

        @Override
        public String toString() {
            return "registration";
        }
    }) {
        @Override
        public String toString() {
            return "registration";
        }
    },
    EVENT(new TransactionInfo() {
        @Override
        public int getTitleResId() {
            return R.string.transaction_category_event;
        }

        @Override
        public int getColorResId() {
            return R.color.transaction_events;
        }

        @Override
        public int getIconResId() {
            return R.drawable.mrk_events;
        }

        @Override
        public String getName() {
            return "event";
        }

        @Override
        public String toString() {
            return "event";
        }
    }) {
        @Override
        public String toString() {
            return "event";
        }
    },
    FEES(new TransactionInfo() {
        @Override
        public int getTitleResId() {
            return R.string.transaction_category_fees;
        }

        @Override
        public int getColorResId() {
            return R.color.transaction_fees;
        }

        @Override
        public int getIconResId() {
            return R.drawable.mrk_fees;
        }

        @Override
        public String getName() {
            return "fees";
        }
    }) {
        @Override
        public String toString() {
            return "fees";
        }
    },
    /**
     * Built with null info, so getTransactionInfo returns null for this constant and
     * NO_CATEGORIES. Callers must check for null before reading resource ids.
     */
    NEWS_LETTER(null) {
        @Override
        public String toString() {
            return "newsletter";
        }
    },
    NO_CATEGORIES(null) {
        @Override
        public String toString() {
            return "no_categories";
        }
    };

    /**
     * Holds the two categories that have no TransactionInfo. Arrays.asList gives a fixed-size
     * list, which is returned as is, so every caller sees the same instance.
     */
    private static List<MailItemTransactionCategory> sVisibilityRestrictedItems
            = Arrays.asList(NO_CATEGORIES, NEWS_LETTER);

    private final TransactionInfo mTransactionInfo;

    MailItemTransactionCategory(@Nullable TransactionInfo info) {
        mTransactionInfo = info;
    }

    public TransactionInfo getTransactionInfo() {
        return mTransactionInfo;
    }

    /**
     * Matches against name(), not toString(). For example, from("order") and from("Order") both
     * give ORDER, and from("news_letter") gives NEWS_LETTER. A null name throws from toUpperCase.
     */
    public static MailItemTransactionCategory from(String name) {
        // Locale.ENGLISH keeps the case mapping independent of the device locale, so "i" always
        // becomes "I".
        String ucName = name.toUpperCase(Locale.ENGLISH);
        for (MailItemTransactionCategory cat : values()) {
            String catName = cat.name();
            if (catName.equals(ucName)) {
                return cat;
            }
        }
        // Unknown names throw instead of returning null or a default.
        throw new NoSuchElementException(name);
    }

    public static List<MailItemTransactionCategory> getVisibilityRestrictedCategories() {
        return sVisibilityRestrictedItems;
    }

    /**
     * Display resources for a category: resource ids for title, color and icon, plus a stable
     * lowercase name.
     */
    public static abstract class TransactionInfo {
        public abstract int getTitleResId();

        public abstract int getColorResId();

        public abstract int getIconResId();

        public abstract String getName();
    }
}
