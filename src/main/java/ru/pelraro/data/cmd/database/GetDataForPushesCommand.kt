/*
 * Builds notification data for a batch of new-mail pushes from one account by reading the
 * database. load first fetches the folders that the pushes name. It then fetches smart replies for
 * pushes whose category has a reply button and where no reply has been selected yet. Finally it
 * pairs each push with its folder, its replies and a smart-reply flag. Every query is limited to
 * params.account, and the pushTypes passed in decide which categories count as having a reply
 * button.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.config.PushConfiguration
import ru.pelraro.data.cmd.database.DbResult.Response
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.data.entities.MailMessageContent
import ru.pelraro.data.entities.SmartReply
import ru.pelraro.mailbox.cmd.CodeExecutor
import ru.pelraro.mailbox.cmd.CommandContext
import ru.pelraro.util.push.Entity
import ru.pelraro.util.push.NewMailPush
import ru.pelraro.util.push.NotificationActionSupplier
import ru.pelraro.util.push.NotificationUpdater

class GetDataForPushesCommand(
    private val pushTypes: List<PushConfiguration>,
    context: Context,
    params: GetDataForPushesCommand.Params
) : DatabaseCommand<GetDataForPushesCommand.Params, MailBoxFolder, Long>(context, MailBoxFolder::class.java, params) {

    /**
     * The result holds one entry per push, in the same order as params.pushes, because
     * buildNotificationData maps that list directly.
     */
    override fun load(dao: Dao<MailBoxFolder, Long>): DbResult.Response<MailBoxFolder, Long> {
        val folders = loadFolders(dao)
        val notificationData = buildNotificationData(
            params.pushes,
            folders,
            loadSmartRepliesByMessage()
        )
        return Response(data = notificationData)
    }

    private fun loadFolders(folderDao: Dao<MailBoxFolder, Long>): List<MailBoxFolder> {
        // If several pushes share a folder id, the IN clause still returns that folder row only
        // once.
        val targetFolderIds = params.pushes.map { it.folderId }
        return folderDao
            .queryBuilder()
            .where()
            .`in`("_id", targetFolderIds)
            .and()
            .eq("account", params.account)
            .query()
    }

    private fun loadSmartRepliesByMessage(): Map<String, List<SmartReply>> {
        // A push whose reply is already selected never gets replies loaded, so it ends up with an
        // empty reply list and isSmartReply is false.
        val smartReplyCandidates = params.pushes
            .filter { needSmartReplyForPush(it) }
            .filter { !it.isReplySelected }
            .map { it.messageId }
        val replies = getTypedDao<SmartReply, Any>(SmartReply::class.java).queryBuilder().run {
            where()
                .eq("account", params.account)
                .and()
                .`in`("message_id", smartReplyCandidates)
            query()
        }
        // Grouping by message id lets each push look up its own replies, and a message with no
        // rows is simply absent from the map.
        return replies.groupBy { it.messageId }
    }

    private fun needSmartReplyForPush(push: NewMailPush): Boolean {
        return NotificationActionSupplier.getButtons(
            push.mailCategory,
            pushTypes
        ) { it.buttons }.contains(NotificationUpdater.PushAction.REPLY)
    }

    private fun buildNotificationData(
        pushes: List<NewMailPush>,
        folders: List<MailBoxFolder>,
        smartRepliesByMessage: Map<String, List<SmartReply>>
    ): List<Entity.NotificationData> {
        return pushes.map { push ->
            val replies = smartRepliesByMessage[push.messageId].orEmpty()
            // Because && short-circuits, the extra content query runs only for pushes that have at
            // least one stored reply, and it runs once per such push.
            val isSmartReply = replies.isNotEmpty() && hasSmartReplyStage(push.messageId)
            val folder = findFolderForPush(push, folders)
            Entity.NotificationData(folder, push, replies, isSmartReply, push.mailCategory)
        }
    }

    /**
     * If no content row exists for this account and id, the result is false.
     */
    private fun hasSmartReplyStage(messageId: String): Boolean {
        return getTypedDao<MailMessageContent, Any>(MailMessageContent::class.java)
            .queryBuilder()
            .where()
            .eq("account", params.account)
            .and()
            .eq("_id", messageId)
            .queryForFirst()
            ?.isSmartReplyStage
            ?: false
    }

    /**
     * A folder must match the push on both profileId and folder id, so any mismatch leaves the
     * notification with a null folder.
     */
    private fun findFolderForPush(push: NewMailPush, folders: List<MailBoxFolder>): MailBoxFolder? {
        return folders
            .firstOrNull { it.accountName == push.profileId && it.id == push.folderId }
    }

    override fun selectCodeExecutor(selector: CommandContext): CodeExecutor {
        return selector.getSingleCommandExecutor("DATABASE")
    }

    data class Params(
        val pushes: List<NewMailPush>,
        val account: String
    )
}
