/*
 * An abstract holder of the reference-table flag and its DAO factory. from() returns the instance
 * registered with the context's Locator.
 */
package ru.pelraro.util

import android.content.Context
import ru.pelraro.utils.Locator

abstract class StateKeeper {
    abstract val isReferenceTableEnabled: Boolean

    abstract val daoFactory: AccountSettings

    companion object {
        @JvmStatic
        fun from(context: Context): StateKeeper {
            return Locator.from(context).locate(StateKeeper::class.java)
        }

    }
}
