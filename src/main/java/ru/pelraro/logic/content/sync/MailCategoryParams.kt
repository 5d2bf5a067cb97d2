/*
 * Holds the category, a flag and the mail id that MailCategoryCommandFactory reads.
 */
package ru.pelraro.logic.content.sync

import ru.pelraro.logic.content.MailItemTransactionCategory

class MailCategoryParams(val category: MailItemTransactionCategory,
                         val flag: Boolean,
                         val mailId: String)
