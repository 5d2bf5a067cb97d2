/*
 * Supplies a new PermissionDelegate, built with no arguments, as the service that
 * MailAppServiceSetupBase sets up for the PermissionDelegate type.
 */
package ru.pelraro.setup

import ru.pelraro.MailApplication
import ru.pelraro.util.PermissionDelegate
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "SetUpShopfullySdk")
class ShopfullySdkSetup : MailAppServiceSetupBase<PermissionDelegate>(PermissionDelegate::class.java)
{
    override fun createService(application: MailApplication) = PermissionDelegate()
}
