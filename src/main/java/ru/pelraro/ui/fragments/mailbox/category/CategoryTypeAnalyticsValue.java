/*
 * Turns a CategoryViewModel into the analytics type string according to its category type: the
 * enum name of the meta-thread or of the transaction category, and the fixed "no_category" for any
 * other type.
 */
package ru.pelraro.ui.fragments.mailbox.category;

import ru.pelraro.analytics.Formatter;

/**
 * The "type" value of the category analytics events: the name of the chosen meta-thread or
 * transaction category, or "no_category". The formatted argument itself is not used.
 */
public class CategoryTypeAnalyticsValue implements Formatter<String> {

    private final CategoryViewModel category;

    public CategoryTypeAnalyticsValue(CategoryViewModel category) {
        this.category = category;
    }

    @Override
    public String format(String ignored) {
        switch (category.getType()) {
            case METATHREAD:
                return category.getMetaThread().name();
            case TRANSACTION:
                return category.getTransactionCategory().name();
            default:
                return "no_category";
        }
    }

    /**
     * Always false: this value never asks for its event to be skipped.
     */
    public boolean shouldSkipTracking() {
        return false;
    }
}
