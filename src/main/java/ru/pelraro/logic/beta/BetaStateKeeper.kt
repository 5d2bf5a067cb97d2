package ru.pelraro.logic.beta

import android.content.Context

/**
 * Knows whether this build runs as an unexpired beta.
 */
interface BetaStateKeeper {

    /**
     * The last known answer, kept in preferences; false before it is first known.
     */
    fun isBetaState(context: Context): Boolean

    /**
     * Calls the action with the answer once it is known, at once if it already is.
     */
    fun observeBetaState(action: (Boolean) -> Unit)
}
