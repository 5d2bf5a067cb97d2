/*
 * Maps the type of the wrapped category model to an analytics action label: transaction and
 * metathread categories give "change", no category gives "add", and any other type gives an empty
 * string.
 */
package ru.pelraro.ui.fragments.mailbox.category;

import ru.pelraro.analytics.Formatter;

public class CategoryActionAnalytics implements Formatter<String> {
    private CategoryViewModel category;

    public CategoryActionAnalytics(CategoryViewModel category) {
        this.category = category;
    }

    @Override
    public String format(String categoryType) {
        switch (category.getType()) {
            case TRANSACTION:
            case METATHREAD:
                return "change";
            case NO_CATEGORY:
                return "add";
            default:
                return "";
        }
    }

    /**
     * Returns false in every case, so when callers OR it into a stop flag it never suppresses an
     * event.
     */
    public boolean isSent() {
        return false;
    }
}
