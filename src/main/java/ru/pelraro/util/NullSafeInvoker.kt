/*
 * Calls the block with both values only when neither is null, and otherwise returns null.
 */
package ru.pelraro.util

object NullSafeInvoker {

    @JvmStatic
    fun <T: Any, P: Any, R: Any?> ifBothNonNull(t: T?, p: P?, block: (T, P) -> R): R? {
        if (t != null && p != null) {
            return block(t, p)
        }
        return null
    }
}
