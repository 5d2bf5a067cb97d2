/*
 * Waits for configuration to be ready, then schedules a SendInstalledPackagesJob with the
 * configured package checker items. The job requires network and is marked to replace the current
 * one.
 */
package ru.pelraro.setup

import ru.pelraro.MailApplication
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.config.InitConfigurationRepoManager
import ru.pelraro.logic.sync.SendInstalledPackagesJob
import ru.pelraro.util.scheduling.JobParams
import ru.pelraro.util.scheduling.JobDispatcher
import ru.pelraro.utils.Locator

class InstalledPackagesSetup : SetUpStep {
    override fun setUp(app: MailApplication) {
        // The anonymous listener captures app and reads the configuration from it only when
        // onReady fires.
        Locator.from(app).locate(InitConfigurationRepoManager::class.java).addListener(object : InitConfigurationRepoManager.ConfigurationReadyListener {
            override fun onReady() {
                val configurationProvider = ConfigurationRepository.from(app)
                val configuration = configurationProvider.configuration
                val packages = configuration.packageCheckerItems
                // An empty package list schedules nothing.
                if (!packages.isEmpty()) {
                    Locator.from(app.applicationContext).locate(JobDispatcher::class.java).schedule(JobParams.JobParamsBuilder(SendInstalledPackagesJob(packages))
                            .setNetworkRequired()
                            .setReplaceCurrent().build())
                }
            }
        })
    }
}
