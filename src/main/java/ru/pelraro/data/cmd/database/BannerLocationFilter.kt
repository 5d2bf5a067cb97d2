package ru.pelraro.data.cmd.database

import ru.pelraro.data.entities.BannersContent

internal class BannerLocationFilter(private val ids: Collection<Long>) : CollectionFilter<BannersContent> {
    override fun filter(collection: Collection<BannersContent>?): Collection<BannersContent> {
        // An empty id set disables filtering: every banner passes unchanged, and a null collection
        // becomes an empty list.
        return if (ids.isNotEmpty()) {
            // A banner passes when its location filter is empty or hits one of the ids,
            // and its exclude list is empty or hits none of them
            collection?.asSequence()
                    ?.filter {
                        val filter = it.location.filter
                        val exclude = it.location.exclude
                        val isFilterMatch = filter.isEmpty() || filter.intersect(ids).isNotEmpty()
                        // Example: with ids {3}, a banner with filter [] and exclude [3] is
                        // dropped, while filter [3,5] with exclude [] is kept.
                        val isExcludeMatch = exclude.isEmpty() || exclude.intersect(ids).isEmpty()

                        isFilterMatch && isExcludeMatch
                    }?.toList() ?: emptyList()
        } else {
            (collection ?: emptyList())
        }
    }
}
