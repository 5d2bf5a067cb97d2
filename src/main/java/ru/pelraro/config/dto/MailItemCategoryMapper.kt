/*
 * Builds an id-to-category lookup from config entries, each assigning one category to a list of
 * ids, and wraps the filled SparseArray in Configuration.TransactionCategoryMap.
 */
package ru.pelraro.config.dto

import android.util.SparseArray
import ru.pelraro.config.Configuration
import ru.pelraro.logic.content.MailItemTransactionCategory
import ru.pelraro.mailapp.AppConfigSource.FeatureFlags.TransactionCategoryConfig

class MailItemCategoryMapper {

    fun mapCategories(from: List<TransactionCategoryConfig>): Configuration.TransactionCategoryMap {
        val result = SparseArray<MailItemTransactionCategory>()
        from.forEach { transactionCategoryDto ->
            val category = MailItemTransactionCategory.from(transactionCategoryDto.category)
            // append falls back to put for keys that are not ascending, so an id listed twice
            // keeps the later category.
            transactionCategoryDto.ids.forEach { id ->
                result.append(id, category)
            }
        }
        return Configuration.TransactionCategoryMap(result)
    }
}
