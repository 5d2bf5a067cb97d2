/*
 * Answers whether a category is in a set held as a read-only view of the list given at
 * construction.
 */
package ru.pelraro.logic.content;

import java.util.Collections;
import java.util.List;

public class TransactionCategoryFilter {

    private final List<MailItemTransactionCategory> categories;

    public TransactionCategoryFilter(List<MailItemTransactionCategory> categories) {
        // unmodifiableList wraps rather than copies, so later changes to the caller's list still
        // show in contains.
        this.categories = Collections.unmodifiableList(categories);
    }

    public boolean contains(MailItemTransactionCategory category) {
        return getCategories().contains(category);
    }

    private List<MailItemTransactionCategory> getCategories() {
        return categories;
    }

}
