/*
 * Turns category selection callbacks into user-facing messages built from string resources and
 * shown through the app reporter. Each callback builds and shows its own message, so no state is
 * kept between calls.
 */
package ru.pelraro.ui.fragments.mailbox.category

import android.content.Context
import com.my.mail.R
import ru.pelraro.logic.content.MailItemTransactionCategory
import ru.pelraro.logic.content.MetaThreadCategory
import ru.pelraro.util.reporter.DefaultAppReporter

/**
 * Listens for category selection and shows a message that the category
 * has been changed or removed.
 */
class CategoryMessenger(private val context: Context) : SelectCategoryPresenter.CategorySelectionListener {
    /**
     * Cancelling is reported as removal of the category, with a fixed message that carries no
     * category name.
     */
    override fun onCancel() {
        DefaultAppReporter.from(context)
            .createBuilder()
            .setMessage(context.getString(R.string.category_has_been_removed))
            .show()
    }

    override fun onMetaThreadCategoryChosen(category: MetaThreadCategory) {
        showChangedMessage(
            context.getString(
                category.categoryInfo.titleRes
            )
        )
    }

    override fun onTransactionCategoryChosen(category: MailItemTransactionCategory) {
        // A transaction category without transaction info or without a title resource shows
        // nothing, and no fallback message is built.
        category.transactionInfo?.titleResId?.let {
            showChangedMessage(context.getString(it))
        }
    }

    /**
     * The resolved category title is substituted into the changed-category format string.
     */
    private fun showChangedMessage(str: String) {
        DefaultAppReporter.from(context)
            .createBuilder()
            .setMessage(
                context.getString(
                    R.string.category_has_been_changed,
                    str
                )
            )
            .show()
    }

}
