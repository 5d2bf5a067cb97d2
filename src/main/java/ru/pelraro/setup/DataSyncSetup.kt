/*
 * Defers startup data work until configuration is ready. setUp stores the application context and
 * registers a listener. When the listener fires, it schedules local pushes, optionally requests
 * IMAP profiles, and subscribes the distributor storage.
 */
package ru.pelraro.setup

import android.content.Context
import android.text.TextUtils
import ru.pelraro.MailApplication
import ru.pelraro.arbiter.RequestArbiter
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.config.InitConfigurationRepoManager
import ru.pelraro.data.cmd.imap.ImapProfilesCommand
import ru.pelraro.logic.cmd.LocalPushScheduleCommand
import ru.pelraro.logic.content.DistributorStorage
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.utils.Locator

class DataSyncSetup : SetUpStep {
    /**
     * The listener reads applicationContext only when onReady runs. It depends on setUp assigning
     * the context before registering the listener.
     */
    private val listener = object : InitConfigurationRepoManager.ConfigurationReadyListener {
        override fun onReady() {
            val configurationProvider = ConfigurationRepository.from(applicationContext)
            val configuration = configurationProvider.configuration
            val dataManager = CommonDataManager.from(applicationContext)
            val arbiter = RequestArbiter.getInstance(applicationContext)
            LocalPushScheduleCommand(applicationContext, configuration).execute(arbiter)
            // IMAP profiles are fetched only when the configuration has a non-empty URL; a null or
            // empty URL skips the command.
            if (!TextUtils.isEmpty(configuration.imapProfilesUrl)) {
                val profileList = dataManager.profileList
                ImapProfilesCommand(applicationContext, profileList).execute(arbiter)
            }
            Locator.from(applicationContext).locate(DistributorStorage::class.java).subscribe()
        }
    }

    private lateinit var applicationContext: Context

    override fun setUp(app: MailApplication) {
        applicationContext = app.applicationContext
        Locator.from(applicationContext).locate(InitConfigurationRepoManager::class.java).addListener(listener)
    }
}
