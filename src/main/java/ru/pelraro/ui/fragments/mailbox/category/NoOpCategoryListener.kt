/*
 * Ignores every category selection callback, so the presenter still gets a listener when no
 * context is available to show messages.
 */
package ru.pelraro.ui.fragments.mailbox.category

import ru.pelraro.logic.content.MailItemTransactionCategory
import ru.pelraro.logic.content.MetaThreadCategory

class NoOpCategoryListener : SelectCategoryPresenter.CategorySelectionListener {
    override fun onCancel() = Unit
    override fun onTransactionCategoryChosen(category: MailItemTransactionCategory) = Unit
    override fun onMetaThreadCategoryChosen(category: MetaThreadCategory) = Unit
}
