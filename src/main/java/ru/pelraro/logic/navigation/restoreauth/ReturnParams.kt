/*
 * Serializable description of an interrupted auth or registration flow: its name, notification
 * title and text string ids, and whether active accounts exist. It travels as a byte array under
 * "proxy_auth_restore_params", both in the intent that opens the splash screen and in the
 * login-screen bundle. fromBundle and fromIntent read it back from there. The resolve helpers turn
 * nullable params into analytics strings, using "NotRestore" when there are none.
 */
package ru.pelraro.logic.navigation.restoreauth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import java.io.Serializable
import ru.pelraro.mailapp.SplashScreenActivity
import ru.pelraro.utils.serialization.SerializationUtils

abstract class ReturnParams(val name: String,
                            val notificationTitleId: Int,
                            val notificationTextId: Int,
                            val hasActiveAccounts: Boolean) : Serializable {

    fun createIntentFromNotification(context: Context): Intent {
        val intent = Intent(context, SplashScreenActivity::class.java)
        intent.putExtra("proxy_auth_restore_params", SerializationUtils.serialize(this))
        return intent
    }

    open fun appendParamsToStartLoginActivity(bundle: Bundle) {
        bundle.putByteArray("proxy_auth_restore_params", SerializationUtils.serialize(this))
    }

    companion object {

        @JvmStatic
        fun fromBundle(bundle: Bundle?): ReturnParams? {
            // The nullable cast lets a null result pass through as null.
            return SerializationUtils.deserialize(bundle?.getByteArray("proxy_auth_restore_params")) as ReturnParams?
        }

        @JvmStatic
        fun fromIntent(intent: Intent?): ReturnParams? {
            return SerializationUtils.deserialize(intent?.getByteArrayExtra("proxy_auth_restore_params")) as ReturnParams?
        }

        @JvmStatic
        fun resolveHasAccounts(params: ReturnParams?): String {
            // For example, params with hasActiveAccounts = true give "true", and null params give
            // "NotRestore".
            return params?.hasActiveAccounts?.toString() ?: "NotRestore"
        }

        @JvmStatic
        fun resolveIsRestore(params: ReturnParams?): String {
            return if (params != null) "true" else "false"
        }

        @JvmStatic
        fun resolveName(params: ReturnParams?): String {
            return params?.name ?: "NotRestore"
        }
    }
}
