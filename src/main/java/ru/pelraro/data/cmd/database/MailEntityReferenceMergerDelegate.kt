/*
 * Merges freshly loaded MailEntityReference lists into the stored ones by plugging reference rows
 * into the generic DbMergerDelegate. Every query and delete is limited by the CacheWhereProvider's
 * clause, embedded as raw SQL, and range queries are ordered by sort_token. The provider's
 * needsCleanup() result picks the direction: true means ascending tokens and false means
 * descending. The comparator, the range query and both removal methods all follow it, so they
 * agree on what lies above and below.
 */
package ru.pelraro.data.cmd.database

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.stmt.PreparedQuery
import com.j256.ormlite.stmt.QueryBuilder
import ru.pelraro.logic.content.ContentMerger
import ru.pelraro.logic.content.DbMergerDelegate
import ru.pelraro.logic.content.MailEntityReference
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import java.sql.SQLException

@LogConfig(logLevel = Level.V, logTag = "MailEntityReferenceMergerDelegate")
class MailEntityReferenceMergerDelegate(referenceDelegate: Dao<MailEntityReference, String>, private val mergerQuery: CacheWhereProvider) :
        DbMergerDelegate<String, MailEntityReference, String>(referenceDelegate, SortTokenComparator(mergerQuery.needsCleanup())) {

    /**
     * The base class passes nullable parameters, which are unwrapped with !!, so a null bound
     * throws NullPointerException instead of widening the range.
     */
    override fun buildQuery(builder: QueryBuilder<MailEntityReference, String>, from: MailEntityReference?, to: MailEntityReference?, newElements: MutableList<MailEntityReference>): PreparedQuery<MailEntityReference> {
        return buildRangeQuery(builder, from!!, to!!, newElements)
    }

    override fun getRangeByEntities(first: MailEntityReference?, last: MailEntityReference?, given: MutableList<MailEntityReference>): MutableList<MailEntityReference> {
        return queryMatching(first, last, given)
    }

    override fun getRange(): ContentMerger.Range {
        return ContentMerger.Range.ENTITY
    }

    override fun mapFrom(from: MailEntityReference?, to: MailEntityReference?) {
        mergeFields(from!!, to!!)
    }

    override fun removeBottomEntity(knownEntity: MailEntityReference?): Int {
        return removeBelow(knownEntity!!)
    }

    override fun removeTopEntity(knownEntity: MailEntityReference?): Int {
        return removeAbove(knownEntity!!)
    }

    fun mergeFields(from: MailEntityReference, to: MailEntityReference) {
        // Copies every field including generatedId, so afterwards the target object refers to the
        // source's database row.
        to.generatedId = from.generatedId
        to.accountName = from.accountName
        to.containerType = from.containerType
        to.containerId = from.containerId
        to.entityType = from.entityType
        to.entityId = from.entityId
        to.sortToken = from.sortToken
    }

    companion object {
        private val LOG = Log.getLog(MailEntityReferenceMergerDelegate::class.java)
    }

    class SortTokenComparator(private val ascending: Boolean) : Comparator<MailEntityReference> {
        override fun compare(o1: MailEntityReference?, o2: MailEntityReference?): Int {
            return compareSortTokens(o1!!, o2!!)
        }

        fun compareSortTokens(o1: MailEntityReference, o2: MailEntityReference): Int {
            // A missing token counts as an empty string, so it sorts first when ascending and last
            // when descending.
            val sortToken1 = o1.sortToken ?: ""
            val sortToken2 = o2.sortToken ?: ""
            return if (ascending) sortToken1.compareTo(sortToken2) else sortToken2.compareTo(sortToken1)
        }
    }

    protected fun buildRangeQuery(query: QueryBuilder<MailEntityReference, String>, from: MailEntityReference, to: MailEntityReference, newElements: List<MailEntityReference>): PreparedQuery<MailEntityReference> {
        // The order ascends exactly when needsCleanup() is true, which matches the comparator.
        val where = query.orderBy("sort_token", mergerQuery.needsCleanup()).where().raw(mergerQuery.buildWhere(dao).statement).and()
        // Both bounds are inclusive: ascending with from "b" and to "d" returns tokens b through
        // d, while descending expects from "d" and to "b".
        if (mergerQuery.needsCleanup()) {
            where.ge("sort_token", from.sortToken).and().le("sort_token", to.sortToken)
        } else {
            where.le("sort_token", from.sortToken).and().ge("sort_token", to.sortToken)
        }
        return where.prepare()
    }

    fun removeAbove(element: MailEntityReference): Int {
        try {
            val builder = dao.deleteBuilder()
            val where = builder.where().raw(mergerQuery.buildWhere(dao).statement).and()
            // In ascending order, the items above the element have smaller tokens, and in
            // descending order larger ones; the comparison is strict, so the element itself is
            // kept.
            if (mergerQuery.needsCleanup()) {
                where.lt("sort_token", element.sortToken)
            } else {
                where.gt("sort_token", element.sortToken)
            }
            return builder.delete()
        } catch (e: SQLException) {
            // A failed delete is logged and reported as zero removed rows instead of propagating
            // the exception.
            LOG.e("Unable to remove top", e);
            return 0
        }
    }

    fun removeBelow(element: MailEntityReference): Int {
        try {
            val builder = dao.deleteBuilder()
            val where = builder.where().raw(mergerQuery.buildWhere(dao).statement).and()
            // Mirror of removeAbove: deletes the rows that come after the element in the current
            // order and keeps the element.
            if (mergerQuery.needsCleanup()) {
                where.gt("sort_token", element.sortToken)
            } else {
                where.lt("sort_token", element.sortToken)
            }
            return builder.delete()
        } catch (e: SQLException) {
            LOG.e("Unable to remove bottom", e);
            return 0
        }
    }
}
