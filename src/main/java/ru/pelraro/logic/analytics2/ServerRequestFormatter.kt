/*
 * Formats the server request flag as a name: true gives ServerRequest_Update, and false gives
 * ServerRequest_GetMore.
 */
package ru.pelraro.logic.analytics2

import ru.pelraro.analytics.Formatter

class ServerRequestFormatter : Formatter<Boolean> {
    override fun format(value: Boolean): String {
        return "ServerRequest_${if (value) "Update" else "GetMore"}"
    }

    val isEnabled: Boolean = false

    fun describe(value: Boolean): String = format(value)

    companion object
}
