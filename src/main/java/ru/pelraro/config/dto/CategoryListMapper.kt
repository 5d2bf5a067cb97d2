/*
 * Maps each category name through MailItemTransactionCategory.from, keeping input order and
 * length.
 */
package ru.pelraro.config.dto

import ru.pelraro.logic.content.MailItemTransactionCategory

class CategoryListMapper {

    fun mapCategories(cats: List<String>): List<MailItemTransactionCategory> =
        cats.map { MailItemTransactionCategory.from(it) }
}
