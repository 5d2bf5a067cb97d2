/*
 * Describes the cached references of one folder in one account for
 * MailEntityReferenceMergerDelegate: it builds the matching Where clause and reports the sort
 * direction.
 */
package ru.pelraro.data.cmd.database

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.stmt.Where
import ru.pelraro.logic.content.MailEntityContainerType
import ru.pelraro.logic.content.MailEntityReference

class FolderReferenceQuery(private val accountName: String, private val folderId: Long, private val ascending: Boolean) : CacheWhereProvider {

    override fun buildWhere(referenceDao: Dao<MailEntityReference, String>): Where<MailEntityReference, String> {
        return referenceDao.queryBuilder().where().eq("account", accountName).and()
                .eq("container_type", MailEntityContainerType.FOLDER).and()
                .eq("container_id", folderId)
    }

    /**
     * The ascending flag doubles as the cleanup answer, which the merger uses as its sort and
     * range direction.
     */
    override fun needsCleanup(): Boolean {
        return ascending
    }
}
