/*
 * Defines how the bonus list view and its presenter talk to each other: the presenter pushes one
 * of three states to the view.
 */
package ru.pelraro.ui.bonus.list

import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.ui.bonus.model.Bonus

interface BonusListPresenter {

    fun loadBonuses(mailboxContext: MailboxContext)

    fun detachView()

    /**
     * The view gets Loading when a fetch starts, then either Error or Success carrying the fetched
     * bonuses.
     */
    sealed class BonusListState {
        object Loading : BonusListState()
        object Error : BonusListState()
        data class Success(val bonuses: List<Bonus>) : BonusListState()
    }

    interface BonusListView {
        fun showState(state: BonusListState)
    }
}
