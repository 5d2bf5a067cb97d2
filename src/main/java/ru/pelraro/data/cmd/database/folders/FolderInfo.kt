/*
 * Immutable record pairing a folder id with two sync-related values.
 */
package ru.pelraro.data.cmd.database.folders

data class FolderInfo(
    val folderId: Long,
    val lastUpdateTime: Long,
    val serverLastMessageId: String
)
