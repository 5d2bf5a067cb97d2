/*
 * Supplies the BetaStateKeeper service as a BetaStateKeeperImpl built from the application and a
 * new clock.
 */
package ru.pelraro.setup

import ru.pelraro.MailApplication
import ru.pelraro.logic.beta.BetaStateKeeper
import ru.pelraro.logic.beta.BetaStateKeeperImpl
import ru.pelraro.utils.TimeUtils

class LogicCacheSetup : MailAppServiceSetupBase<BetaStateKeeper>(BetaStateKeeper::class.java)
{
    override fun createService(application: MailApplication): BetaStateKeeper = BetaStateKeeperImpl(application, TimeUtils.Clock())
}
