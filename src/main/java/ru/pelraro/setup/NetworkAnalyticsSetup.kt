/*
 * At startup, registers a RequestDurationTracker with the application's locator under the
 * MessageCallback type.
 */
package ru.pelraro.setup

import android.content.Context
import ru.pelraro.MailApplication
import ru.pelraro.network.MessageCallback
import ru.pelraro.util.analytics.RequestDurationTracker
import ru.pelraro.utils.Locator

class NetworkAnalyticsSetup : SetUpStep {
    override fun setUp(app: MailApplication) {
        val context: Context = app
        val locator = Locator.from(context)
        locator.register(MessageCallback::class.java, RequestDurationTracker(context))
    }
}
