@file:JvmName("CommandStatusUtils")

package ru.pelraro.serverapi

import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.network.NetworkCommandStatus

/**
 * Whether a command's result is an OK status.
 */
fun Any?.statusOK(): Boolean = this is CommandStatus.OK<*>

/**
 * Whether a command's result tells to go to another address.
 */
fun Any?.statusRedirect(): Boolean = this is NetworkCommandStatus.REDIRECT<*>
