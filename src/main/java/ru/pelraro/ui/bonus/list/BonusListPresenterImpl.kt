/*
 * Fetches bonuses by wrapping a BonusFetchingCommandGroup in a SerialCommandWrapper and running it
 * through the RequestArbiter obtained from the context. The result is observed on the main thread.
 * The view is shown Loading first, then Success or Error depending on the outcome. After
 * detachView, late results are dropped because the view reference is null.
 */
package ru.pelraro.ui.bonus.list

import android.content.Context

import ru.pelraro.logic.bonus.BonusFetchingCommandGroup
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.arbiter.RequestArbiter
import ru.pelraro.data.cmd.database.SerialCommandWrapper
import ru.pelraro.mailbox.cmd.CommandResultFuture
import ru.pelraro.mailbox.cmd.Dispatchers
import ru.pelraro.ui.bonus.list.BonusListPresenter.BonusListState
import ru.pelraro.ui.bonus.list.BonusListPresenter.BonusListView
import ru.pelraro.ui.bonus.model.Bonus
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logTag = "BonusListPresenterImpl", logLevel = Level.D)
class BonusListPresenterImpl(view: BonusListView, private val context: Context) : BonusListPresenter {

    companion object {
        private val log = Log.getLog(BonusListPresenterImpl::class.java)
    }

    /**
     * Kept nullable so detachView can drop it; every state update goes through ?., so calls after
     * detaching do nothing.
     */
    private var view: BonusListView? = view

    /**
     * Each call starts a new fetch; a fetch already in flight is not cancelled here.
     */
    override fun loadBonuses(mailboxContext: MailboxContext) {
        view?.showState(BonusListState.Loading)

        SerialCommandWrapper.wrap(BonusFetchingCommandGroup(context, mailboxContext, true))
            .execute(RequestArbiter.from(context))
            .observe(Dispatchers.mainThreadExecutor(), object : CommandResultFuture.CommandCallback<Any> {
                override fun onDone(result: Any?) {
                    // Any result that is not a List, including null, is logged and shown as Error.
                    if (result is List<*>) {
                        val cast = result as List<Bonus>
                        view?.showState(BonusListState.Success(cast))
                    } else {
                        log.e("Result is invalid! $result")
                        view?.showState(BonusListState.Error)
                    }
                }

                // Cancellation is only logged, so the view keeps whatever state it last showed,
                // which is normally Loading.
                override fun onCancelled() {
                    log.e("CommandGroup has been cancelled")
                }

                override fun onError(e: Exception?) {
                    log.e("Failed to update bonuses!", e)
                    view?.showState(BonusListState.Error)
                }
            })
    }

    override fun detachView() {
        view = null
    }
}
