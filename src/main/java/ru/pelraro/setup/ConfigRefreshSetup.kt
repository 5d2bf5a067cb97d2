/*
 * Starts the configuration check at startup through the located InitConfigurationRepoManager.
 */
package ru.pelraro.setup

import ru.pelraro.MailApplication
import ru.pelraro.config.InitConfigurationRepoManager

class ConfigRefreshSetup : SetUpStep {
    override fun setUp(app: MailApplication) {
        app.locator.locate(InitConfigurationRepoManager::class.java).startCheck()
    }
}
