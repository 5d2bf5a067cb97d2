/*
 * Contracts for the category picker. The presenter is driven by start, stop, selection and
 * highlight events. The view shows categories grouped by kind and receives the picked meta-thread
 * or transaction category. A separate listener receives the final choice or a cancellation.
 */
package ru.pelraro.ui.fragments.mailbox.category;

import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.MetaThreadCategory;

public interface SelectCategoryPresenter {

    void onStart();

    void onViewModelSelected(SelectCategoryPresenter.View.ViewModel item);

    void onViewModelHighlighted(View.ViewModel category);

    void onStop();

    interface View {

        /**
         * Entries are Serializable and expose an icon drawable resource, a resolved tint color, a
         * name string resource, their kind and a highlight flag.
         */
        interface ViewModel extends Serializable {

            @DrawableRes
            int getIcon();

            @ColorInt
            int getIconTintColor();

            @StringRes
            int getName();

            Type getType();

            boolean isHighlighted();

            enum Type {
                METATHREAD, TRANSACTION, NO_CATEGORY
            }
        }

        void onTransactionCategorySelected(MailItemTransactionCategory transactionCategory);

        void onMetaThreadCategorySelected(MetaThreadCategory metaThreadCategory);

        /**
         * Each kind maps to its own list of entries, so the view can show them grouped by kind.
         */
        void showCategories(Map<ViewModel.Type, ? extends List<? extends ViewModel>> categoriesMap);
    }

    /**
     * Receives how a selection ends: one of the two category kinds, or a cancel when none was
     * chosen.
     */
    interface CategorySelectionListener {

        void onCancel();

        void onTransactionCategoryChosen(MailItemTransactionCategory transactionCategory);

        void onMetaThreadCategoryChosen(MetaThreadCategory metaThreadCategory);
    }
}
