package ru.pelraro.logic.beta

/**
 * The beta build number the server reports and when that beta expires, in seconds; -1 for none.
 */
data class BetaState(val buildVersionNumber: Int, val expiredDate: Long)
