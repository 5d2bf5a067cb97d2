/*
 * Builds a MailThread for the account given at construction from one thread JSON object, using
 * defaults when id, priority or length are absent. When a "representations" array is present, it
 * is parsed into the thread's representations. The first snooze date found in that same array, if
 * any, becomes the thread's snooze date.
 */
package ru.pelraro.data.cmd.server.parser

import org.json.JSONObject
import ru.pelraro.data.entities.MailThread
import ru.pelraro.logic.content.MailPriority
import ru.pelraro.utils.getIntOrDefault
import ru.pelraro.utils.getJSONArrayOrNull
import ru.pelraro.utils.getStringOrDefault

class MailThreadParser(private val account: String) : JsonParser() {

    override fun parse(jsonObject: JSONObject): MailThread {
        val mailThread = MailThread()
        mailThread.id = jsonObject.getStringOrDefault("id", null)
        mailThread.priority = MailPriority.PriorityParser().fromHeaderValue(jsonObject.getIntOrDefault("priority", -1))
        mailThread.accountName = account
        // -1 stands for an unknown message count when "length" is absent.
        mailThread.messagesCount = jsonObject.getIntOrDefault("length", -1)
        jsonObject.getJSONArrayOrNull("representations")?.let {
            mailThread.mailThreadRepresentations = MailThreadRepresentationParser(mailThread).parse(it)
            // The array is scanned a second time by a separate parser; with no snooze dates,
            // snoozeDate is left unset.
            MailThreadRepresentationParser.SnoozeDateParser().parse(it)
                    .firstOrNull()?.let {
                mailThread.snoozeDate = it
            }
        }
        return mailThread
    }
}
