/*
 * Stores where an ad may appear as one row of the advertising_location table: a Type plus two
 * lists of ids that ORMLite persists as comma-joined strings. The setters join the caller's ids
 * into the private string columns, and the filter and exclude getters split them back on every
 * read, so the strings are the only state behind the lists. The companion factories build unsaved
 * instances with the type set and, for folders and threads, a one-id filter.
 */
package ru.pelraro.data.entities

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import java.io.Serializable

@LogConfig(logLevel = Level.D, logTag = "AdLocation")
@DatabaseTable(tableName = AdLocation.TABLE_NAME)
class AdLocation : Serializable {

    /**
     * Parsed anew on each access, so the string "3,7" yields [3, 7].
     */
    val filter: Collection<Long> get() = convertFromString(mFilter)
    val exclude: Collection<Long> get() = convertFromString(mExclude)
    @DatabaseField(columnName = COL_NAME_FILTER)
    private var mFilter: String = ""

    @DatabaseField(canBeNull = false, columnName = COL_NAME_TYPE, dataType = DataType.ENUM_STRING)
    var type: Type? = null

    @DatabaseField(generatedId = true, columnName = "_id")
    var id: Long = 0

    @DatabaseField(columnName = COL_NAME_EXCLUDE)
    private var mExclude: String = ""

    /**
     * Has no DatabaseField, so it is neither written to nor read from the table.
     */
    var name: String = ""

    /**
     * Null and an empty collection both store "", which reads back as an empty list.
     */
    fun setFilter(filter: Collection<Long>?) {
        mFilter = convertToString(filter)
    }

    fun setExclude(exclude: Collection<Long>?) {
        mExclude = convertToString(exclude)
    }

    /**
     * Any piece that is not a valid Long, including the empty piece in "3,,7", makes the whole
     * result empty instead of throwing.
     */
    private fun convertFromString(value: String): Collection<Long> {
        if (value.isEmpty()) {
            return emptyList()
        }
        return try {
            value.split(',').map(String::toLong)
        } catch (e: NumberFormatException) {
            LOG.w("Parsing filter failed!", e)
            emptyList()
        }
    }

    private fun convertToString(values: Collection<Long>?): String = values?.joinToString(separator = ",") ?: ""

    /**
     * Equality and hashCode compare only the stored strings and the type, so id and name are
     * ignored, and the same ids in a different order are unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AdLocation

        if (mFilter != other.mFilter) return false
        if (mExclude != other.mExclude) return false
        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        var result = mFilter.hashCode()
        result = 31 * result + mExclude.hashCode()
        result = 31 * result + (type?.hashCode() ?: 0)
        return result
    }


    companion object {
        private const val serialVersionUID = 6661248896146545085L
        const val TABLE_NAME: String = "advertising_location"
        const val COL_NAME_FILTER: String = "filter"
        const val COL_NAME_EXCLUDE: String = "exclude"
        const val COL_NAME_TYPE: String = "type"
        private val LOG = Log.getLog(AdLocation::class.java)

        @JvmStatic
        fun forFolder(id: Long): AdLocation = AdLocation().apply {
            type = Type.FOLDER
            setFilter(listOf(id))
        }

        @JvmStatic
        fun forThread(threadId: Long): AdLocation = AdLocation().apply {
            type = Type.THREAD
            setFilter(listOf(threadId))
        }

        @JvmStatic
        fun withType(type: Type): AdLocation = AdLocation().apply {
            this.type = type
        }
    }

    enum class Type {
        FOLDER, THREAD, SPLASH, READ, SEND, MSG_BODY, MESSAGE, MESSAGEBELOW
    }

}
