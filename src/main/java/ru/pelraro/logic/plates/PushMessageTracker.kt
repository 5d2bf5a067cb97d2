/*
 * Keeps at most one remembered message id under a fixed key in the given plate storage.
 * Remembering overwrites the previous id, clearing overwrites it too, and isMessageFromPush
 * compares the stored value with the argument using TextUtils.equals.
 */
package ru.pelraro.logic.plates

import android.text.TextUtils

class PushMessageTracker(private val storage: PlateStorage) {

    fun rememberMessageId(messageId: String) {
        storage.putString(MESSAGE_FROM_PUSH_KEY, messageId)
    }

    fun clearMessageId() {
        storage.putString(MESSAGE_FROM_PUSH_KEY, "")
    }

    fun isMessageFromPush(messageId: String): Boolean {
        return TextUtils.equals(storage.getString(MESSAGE_FROM_PUSH_KEY), messageId)
    }

    private companion object {
        private const val MESSAGE_FROM_PUSH_KEY = "message_from_push"
    }
}
