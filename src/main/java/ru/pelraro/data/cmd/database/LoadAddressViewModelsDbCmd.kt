/*
 * Parses a string of addresses into tokens and turns each token into an AddressViewModel carrying
 * a flag that says whether the sender should be muted. A token is dropped if its address, name or
 * friendly string is null. The mute flag is set only when sender filters are enabled in the app
 * configuration and a LocalNotificationFilter row exists for this account with exactly that
 * sender.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.data.cmd.database.DbResult.Response
import ru.pelraro.data.entities.LocalNotificationFilter
import ru.pelraro.ui.fragments.view.AddressViewModel
import ru.pelraro.utils.address.AddressParser

class LoadAddressViewModelsDbCmd(
    context: Context,
    params: LoadAddressViewModelsDbCmd.Params
) : DatabaseCommand<LoadAddressViewModelsDbCmd.Params, LocalNotificationFilter, Int>(
    context,
    LocalNotificationFilter::class.java,
    params
) {
    override fun load(dao: Dao<LocalNotificationFilter, Int>): Response<LocalNotificationFilter, Int> {
        val rfc822Tokens = AddressParser.parse(params.addresses)
        val configurationRepository = ConfigurationRepository.from(appContext).configuration
        val senderFilterEnabled = configurationRepository.isSenderFiltersEnabled

        return rfc822Tokens.asSequence()
            .filter { it.address != null && it.name != null && it.toUserFriendlyString() != null }
            .map {
                // The filter step above has already checked these three values, so the non-null
                // assertions hold for every token that reaches this point.
                val address = it.address!!
                val name = it.name!!
                val toUserFriendlyString = it.toUserFriendlyString()!!
                val addrToken = it.toString()
                // With sender filters disabled, && skips the query entirely; otherwise there is
                // one count query per address.
                val needToMute = senderFilterEnabled && hasMatchingFilter(dao, address)
                AddressViewModel(address, name, toUserFriendlyString, addrToken, needToMute)
            }
            .toList()
            // The list holds view models, not filters; callers read it as a plain list.
            .let { @Suppress("UNCHECKED_CAST") Response(it as List<LocalNotificationFilter>) }
    }

    /**
     * Counting instead of loading rows is enough here, since any count above zero means a filter
     * exists, and duplicate rows do not change the answer.
     */
    private fun hasMatchingFilter(filterDao: Dao<LocalNotificationFilter, Int>, sender: String) =
        filterDao.queryBuilder().where()
            .eq("account", params.account).and()
            .eq("sender", sender)
            .countOf() > 0

    data class Params(val account: String, val addresses: String)
}
