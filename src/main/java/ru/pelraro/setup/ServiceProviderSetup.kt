/*
 * Supplies the StateKeeper service as a ReferenceTableStateKeeper created from the application,
 * through ServiceSetupBase.
 */
package ru.pelraro.setup

import ru.pelraro.MailApplication
import ru.pelraro.util.ReferenceTableStateKeeper
import ru.pelraro.util.StateKeeper

class ServiceProviderSetup : ServiceSetupBase<StateKeeper>(StateKeeper::class.java)
{
    override fun createService(application: MailApplication): StateKeeper = ReferenceTableStateKeeper(application)
}
