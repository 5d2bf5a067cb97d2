/*
 * Chooses a category view model for a header in a fixed order of precedence and never returns
 * null.
 */
package ru.pelraro.logic.category;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.MetaThreadCategory;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.fragments.mailbox.category.CategoryViewModel;

/**
 * The category a message is shown under: its transaction category when it has one with display
 * info, else the meta-thread category of its folder, else "no category".
 */
public final class CategoryViewModelFactory {

    private CategoryViewModelFactory() {
    }

    @NonNull
    public static CategoryViewModel create(HeaderInfo headerInfo, Context context) {
        // A null header skips both lookups and yields no category.
        if (headerInfo != null) {
            MailItemTransactionCategory category = headerInfo.getMailCategory();
            // A category without transaction info is not shown; the folder is tried next.
            if (category != null && category.getTransactionInfo() != null) {
                return CategoryViewModel.from(category, category.getTransactionInfo(), context);
            }
            MetaThreadCategory metaThreadCategory = MetaThreadCategory.from(headerInfo.getFolderId());
            // MetaThreadCategory.from gives null for a folder with no meta-thread category, which
            // leads to no category.
            if (metaThreadCategory != null) {
                return CategoryViewModel.from(metaThreadCategory, context);
            }
        }
        return CategoryViewModel.noCategory(context);
    }
}
