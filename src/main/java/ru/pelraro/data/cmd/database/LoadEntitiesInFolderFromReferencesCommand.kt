package ru.pelraro.data.cmd.database

import ru.pelraro.data.cmd.database.DbResult.Response

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.action.LoadEntitiesInFolderFromReferencesDbAction
import ru.pelraro.logic.content.MailEntityReference
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import java.sql.SQLException

@LogConfig(logLevel = Level.D, logTag = "LoadEntitiesInFolderByReferenceCommand")
internal class LoadEntitiesInFolderFromReferencesCommand(context: Context, params: LoadEntitiesInFolderFromReferencesCommand.Params) : DatabaseCommand<LoadEntitiesInFolderFromReferencesCommand.Params, MailEntityReference, Int>(context, MailEntityReference::class.java, params) {

    data class Params(val account: String,
                      val folderId: Long,
                      val readableOnly: Boolean,
                      val limit: Int)

    /**
     * Loads entities referenced from the folder, starting at offset 0 and capped at params.limit.
     * Only SQLException is turned into an error Response; other exceptions propagate to the caller.
     */
    override fun load(referenceDao: Dao<MailEntityReference, Int>): Response<MailEntityReference, Int> {
        return try {
            val loadedEntities =
                    LoadEntitiesInFolderFromReferencesDbAction(asDaoFactory())
                            .loadEntities(params.account, params.folderId, 0L,params.limit.toLong(), params.readableOnly)
            return Response(data = loadedEntities)
        } catch (e: SQLException) {
            // The exception itself is not logged, only the params; the caller gets it inside
            // Response.
            log.e("Unable to load entities in folder with params $params")
            Response(e)
        }
    }

    companion object {
        private val log = Log.getLog(LoadEntitiesInFolderFromReferencesCommand::class.java)
    }
}
