/*
 * Defines what every loader factory supplies: a command for the given params, its MIME types, and
 * an optional hook for the result.
 */
package ru.pelraro.logic.loaders

import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.mailbox.cmd.Command

interface LoaderFactory<ID : Any> {

    fun onResult(params: LoadMailsParams<ID>, result: Any) {
        // No post-processing by default
    }

    fun createLoader(params: LoadMailsParams<ID>): Command<*, *>

    fun getMimeTypes(): Array<String>
}
