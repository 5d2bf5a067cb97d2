/*
 * Loads the bonus list for one mailbox account, either from a per-login cache file or from the
 * server, and sets the parsed list as the group's result. When the cache is allowed, only the
 * cache read is queued at first. A network request is added only if that read does not return OK.
 * After a successful download, the group queues two more commands: one writes the raw JSON back to
 * the cache file, and one prefetches the bonus images through Glide. A failed download sets the
 * result to null.
 */
package ru.pelraro.logic.bonus

import android.accounts.Account
import android.content.Context
import org.json.JSONArray
import ru.pelraro.data.cmd.fs.BonusReadFromCacheCommand
import ru.pelraro.data.cmd.fs.BonusSaveToCacheCommand
import ru.pelraro.data.cmd.fs.GlideSaveImagesCommand
import ru.pelraro.data.cmd.server.BonusRequestCommand
import ru.pelraro.data.cmd.server.parser.BonusParser
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxUtils
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandContext
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.serverapi.AuthorizedCommandImpl
import ru.pelraro.ui.bonus.model.Bonus
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import java.io.File

@LogConfig(logLevel = Level.D, logTag = "BonusFetchingCommandGroup")
class BonusFetchingCommandGroup(context: Context,
                                private val mailboxContext: MailboxContext,
                                useCache: Boolean) : AuthorizedCommandImpl
(context, mailboxContext.profile.login, MailboxUtils.toServerApi(mailboxContext)) {

    // The same file that the bonus manager's hasCachedBonuses checks, so reads and writes here
    // agree with that check.
    private val cacheFile = BonusManager.from(context).getCacheFile(context, mailboxContext.profile.login)
    private val parser: BonusParser

    companion object {
        private val LOG = Log.getLog(BonusFetchingCommandGroup::class.java)
    }

    init {
        parser = BonusParser()
        if (useCache) {
            "Using cache is allowed, trying to read bonuses from cache".let {
                LOG.d(it)
            }
            // Only one command is queued at first; the follow-up commands are added from
            // onExecuteCommand depending on this command's outcome.
            addCommand(BonusReadFromCacheCommand(cacheFile))
        } else {
            "Using cache is forbidden so network request will be made"
                    .let {
                        LOG.d(it)
                    }
            addCommand(BonusRequestCommand(context, mailboxContext))
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any?> onExecuteCommand(cmd: Command<*, T>, selector: CommandContext): T? {
        // The command runs first in the superclass, and its status is then inspected without being
        // changed, so callers still get the original status.
        return super.onExecuteCommand(cmd, selector).also {
            if (cmd is BonusReadFromCacheCommand) {
                if (it is CommandStatus.OK<*>) {
                    ((it as CommandStatus.OK<*>).data as String).let {
                        LOG.d("Bonuses have been found in the cache! Parsing JSON...")
                        // The cached text is parsed the same way as a download, so what is saved
                        // from a download can be read back here.
                        result = parseBonuses(it)
                    }
                } else {
                    LOG.d("Bonuses have not been found in cache, attempting to download...")
                    // A cache miss falls back to the network within this same group, so the final
                    // result comes from the download branch below.
                    addCommand(BonusRequestCommand(context, mailboxContext))
                }
            } else if (cmd is BonusRequestCommand) {
                if (it is CommandStatus.OK<*>) {
                    ((it as CommandStatus.OK<*>).data as String).let { json ->
                        LOG.d("Downloading bonuses has finished! Attempting to parse it...")
                        parseBonuses(json).also {
                            result = it
                            LOG.d("Updating caches")
                            // The unparsed JSON string is cached rather than the parsed list,
                            // which keeps the cache in the server's format.
                            addCommand(BonusSaveToCacheCommand(cacheFile, json))
                        }.let {
                            collectImageUrls(it)
                        }.let {
                            // Images from every bonus are prefetched under an account built from
                            // the mailbox login.
                            addCommand(GlideSaveImagesCommand(context, it.loadWithoutAuth,
                                    it.requiredAuth, Account(mailboxContext.profile.login, "com.my.mail")))
                        }
                    }
                } else {
                    LOG.d("Downloading bonuses has failed!")
                    // Clears the result so callers do not see an empty or stale list after a
                    // failed download.
                    result = null
                }
            }
        }
    }

    // JSONArray throws JSONException when the text is not a JSON array, so the cached or
    // downloaded body must be a top-level array.
    private fun parseBonuses(json: String) = JSONArray(json).let {
        parser.parseList<Bonus>(it).also {
            LOG.d("Parsing JSON has finished! Total bonuses count: ${it.size}")
        }
    }

    /**
     * Each bonus adds two unauthenticated URLs (its promo image and its partner's logo); the parsed
     * bonuses carry no image that needs authorization, so that list stays empty.
     */
    private fun collectImageUrls(bonuses: List<Bonus>): ImageUrlsContainer {
        val withoutAuthUrls = mutableListOf<String>()
        val withAuthUrls = mutableListOf<String>()
        bonuses.forEach {
            withoutAuthUrls.add(it.promoImage)
            withoutAuthUrls.add(it.partner.logo)
        }
        return ImageUrlsContainer(withoutAuthUrls, withAuthUrls)
    }

    // Pairs URLs that can be fetched plainly with URLs that need the account's authorization for
    // GlideSaveImagesCommand.
    private data class ImageUrlsContainer(val loadWithoutAuth: List<String>, val requiredAuth: List<String>)
}
