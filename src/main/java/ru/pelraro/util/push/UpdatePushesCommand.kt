/*
 * Works out which push notifications still belong to a folder, and schedules a folder sync for
 * deleted pushes whose folder is gone. Three asynchronous commands run in a fixed chain: first the
 * deleted pushes are resolved to notification data, then the profile's current pushes are loaded,
 * then those are resolved too. Each completion listener starts the next step. Their results go
 * into two fields that the final step reads before the command reports OK.
 */
package ru.pelraro.util.push

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.j256.ormlite.stmt.QueryBuilder
import ru.pelraro.config.PushConfiguration
import ru.pelraro.data.cmd.database.AbstractQueryCommand
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.GetDataForPushesCommand
import ru.pelraro.data.cmd.database.GetPushDbCommandInProfile
import ru.pelraro.data.cmd.database.PushDbCommandBase
import ru.pelraro.logic.cmd.CommandWithCallbacks
import ru.pelraro.logic.cmd.NewMailPushQueryCommand
import ru.pelraro.logic.sync.PushFolderSyncJob
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.util.scheduling.JobParams
import ru.pelraro.util.scheduling.JobDispatcher
import ru.pelraro.utils.Locator

internal class UpdatePushesCommand(
    private val pushTypes: List<PushConfiguration>,
    private val context: Context,
    private val profile: String,
    deletedPushes: List<NewMailPush>
) : CommandWithCallbacks() {
    /**
     * Set by DeletedSelector before the current pushes are loaded, so it is always set by the time
     * refreshPushInFolders reads it.
     */
    lateinit var deletedEntities: List<Entity.NotificationData>
            private set
    /**
     * Filled by PushesSelector, or by ActualSelector when the query returns nothing, then narrowed
     * to entries that have a folder.
     */
    lateinit var pushes: List<Entity.NotificationData>
            private set

    private val mainThreadHandler = Handler(Looper.getMainLooper())

    init {
        // The chain starts at construction, so the first command is queued before any caller holds
        // the object.
        startGroupingPushesToRemove(deletedPushes)
    }

    private fun startGroupingPushesToRemove(deletedPushes: List<NewMailPush>) {
        val params = GetDataForPushesCommand.Params(deletedPushes, profile)
        addCommand(GetDataForPushesCommand(pushTypes, context, params), DeletedSelector())
    }

    private fun loadActualPushesFromDb() = addCommand(
        GetPushDbCommandInProfile(context, PushDbCommandBase.CommandParams(profile), pushQuery()),
        ActualSelector()
    )

    @Suppress("UNCHECKED_CAST")
    private fun pushQuery() =
        NewMailPushQueryCommand() as AbstractQueryCommand<NewMailPush, String, QueryBuilder<NewMailPush, String>>

    private fun startGroupingActualPushes(actualPushes: List<NewMailPush>) {
        val params = GetDataForPushesCommand.Params(actualPushes, profile)
        addCommand(GetDataForPushesCommand(pushTypes, context, params), PushesSelector())
    }

    private fun refreshPushInFolders() {
        // Pushes whose folder could not be found are dropped from the reported result.
        pushes = pushes.filterNot { it.folder == null }

        val deletedEntitiesWithoutFolder = deletedEntities.filter { it.folder == null }

        // The set removes duplicates: three deleted pushes sharing one folderId and profileId give
        // a single SyncEntry.
        val pushFolderSyncSet =
            deletedEntitiesWithoutFolder.map { PushFolderSyncJob.SyncEntry(it.push.folderId, it.push.profileId) }.toSet()

        // No job is scheduled when every deleted entity still has a folder.
        if (pushFolderSyncSet.isNotEmpty()) {
            // Scheduling is posted to the main looper, so it may run after setResult below has
            // already reported OK.
            mainThreadHandler.post {
                Locator.from(context).locate(JobDispatcher::class.java).schedule(
                    JobParams.JobParamsBuilder(PushFolderSyncJob(pushFolderSyncSet)).setUrgent().setNetworkRequired()
                        .setDataManagerRequired().build()
                )
            }
        }

        setResult(CommandStatus.OK<Any?>())
    }

    private inner class PushesSelector : CompletionListener<GetDataForPushesCommand, Any?> {
        override fun onCommandComplete(controller: CallbackController, cmd: GetDataForPushesCommand, r: Any?) {
            val list = r as AsyncDbHandler.CommonResponse<*, *>?

            @Suppress("UNCHECKED_CAST")
            pushes = list?.obj as? List<Entity.NotificationData> ?: emptyList()
            refreshPushInFolders()
        }
    }

    private inner class ActualSelector : CompletionListener<GetPushDbCommandInProfile<*>, Any?> {
        override fun onCommandComplete(controller: CallbackController, cmd: GetPushDbCommandInProfile<*>, r: Any?) {
            @Suppress("UNCHECKED_CAST")
            val respond = (r as AsyncDbHandler.CommonResponse<NewMailPush, *>?)?.list
            // A null list skips the second grouping step and finishes with no current pushes.
            if (respond != null) {
                startGroupingActualPushes(respond)
            } else {
                pushes = emptyList()
                refreshPushInFolders()
            }
        }
    }

    private inner class DeletedSelector : CompletionListener<GetDataForPushesCommand, Any?> {
        override fun onCommandComplete(controller: CallbackController, cmd: GetDataForPushesCommand, r: Any?) {
            val response = r as AsyncDbHandler.CommonResponse<*, *>?

            @Suppress("UNCHECKED_CAST")
            deletedEntities = response?.obj as? List<Entity.NotificationData> ?: emptyList()
            loadActualPushesFromDb()
        }
    }
}
