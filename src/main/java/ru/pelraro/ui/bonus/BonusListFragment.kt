/*
 * Runs the bonus list screen, switching between a progress bar, the card list and an error panel
 * according to the BonusListState pushed by the presenter. The presenter is built in onAttach
 * through the Locator's MailboxComponentsFactory, loading starts in onViewCreated and again on
 * each retry, and the view is detached in onDestroyView. Card clicks from BonusAdapter are
 * forwarded to the hosting activity, which must implement BonusClickListener. The analytics
 * helpers log only while the fragment is added to an activity.
 */
package ru.pelraro.ui.bonus

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Rect
import android.os.Bundle
import android.support.annotation.Keep
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.my.mail.R
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsContext
import ru.pelraro.analytics.AnalyticsLoggers
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.bonus.list.BonusListPresenter
import ru.pelraro.ui.bonus.list.BonusListPresenter.BonusListState
import ru.pelraro.ui.bonus.list.BonusListPresenter.BonusListView
import ru.pelraro.ui.bonus.model.Bonus
import ru.pelraro.ui.fragments.mailbox.MailboxComponentsFactory
import ru.pelraro.utils.Locator

internal class BonusListFragment : Fragment(), BonusAdapter.OnBonusClickListener, BonusListView {
    /**
     * Each of these getters runs findViewById on every access and dereferences view with !!, so
     * they work only between onCreateView and onDestroyView.
     */
    private val progress: android.widget.ProgressBar get() = view!!.findViewById(R.id.progress)
    private val bonus_recycler_view: RecyclerView get() = view!!.findViewById(R.id.bonus_recycler_view)
    private val error_container: android.widget.LinearLayout get() = view!!.findViewById(R.id.error_container)
    private val error_image: android.widget.ImageView get() = view!!.findViewById(R.id.error_image)
    private val error_title: android.widget.TextView get() = view!!.findViewById(R.id.error_title)
    private val error_description: android.widget.TextView get() = view!!.findViewById(R.id.error_description)
    private val retry_button: android.widget.Button get() = view!!.findViewById(R.id.retry_button)

    private lateinit var presenter: BonusListPresenter
    /**
     * The adapter belongs to the fragment, not to its view, so it and its data outlive a recreated
     * view hierarchy.
     */
    private val adapter = BonusAdapter(this)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.bonus_list_fragment, container, false)
        return view
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The presenter is created before the callback check, so it already exists if that check
        // throws.
        presenter = Locator.from(context)
            .locate(MailboxComponentsFactory::class.java)
            .createBonusListPresenter(this, context)
        // Precondition: the host must implement BonusClickListener. onBonusClick relies on this
        // for its unchecked cast.
        if (context !is BonusClickListener) {
            throw IllegalStateException("Activity must implement callback interface!")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecycler()
        // Retry repeats the initial load with the current mailbox context and then logs the click.
        retry_button.setOnClickListener {
            presenter.loadBonuses(CommonDataManager.from(context).mailboxContext)
            trackRetryClick()
        }
        presenter.loadBonuses(CommonDataManager.from(context).mailboxContext)
    }

    override fun onDestroyView() {
        // Detaching happens before the view is destroyed, because showState reaches its views
        // through view!!.
        presenter.detachView()
        super.onDestroyView()
    }

    /**
     * The cast is safe to rely on only because onAttach has rejected any host that does not
     * implement BonusClickListener.
     */
    override fun onBonusClick(item: Bonus, position: Int) {
        (activity as BonusClickListener)
            .onBonusClicked(item)
        trackCardClick(item.company.name)
    }

    /**
     * Loading is matched by equality, Success and Error by type; any other state leaves the views
     * as they are. For example, Success with three bonuses hides the progress bar and error panel,
     * fills the adapter and logs a count of "3".
     */
    override fun showState(state: BonusListState) {
        if (state == BonusListState.Loading) {
            progress.visibility = View.VISIBLE
            bonus_recycler_view.visibility = View.GONE
            error_container.visibility = View.GONE
        } else if (state is BonusListState.Success) {
            progress.visibility = View.GONE
            // An empty successful result is shown as the no-discounts panel, not as an empty list.
            if (state.bonuses.isEmpty()) {
                error_container.visibility = View.VISIBLE
                bonus_recycler_view.visibility = View.GONE
                showNoDiscounts()
                trackNoDiscountsError()
            } else {
                error_container.visibility = View.GONE
                bonus_recycler_view.visibility = View.VISIBLE
                adapter.setData(state.bonuses)
                trackListView(state.bonuses.size)
            }
        } else if (state is BonusListState.Error) {
            progress.visibility = View.GONE
            bonus_recycler_view.visibility = View.GONE
            error_container.visibility = View.VISIBLE
            showError()
            trackNoInternetError()
        }
    }

    private fun showNoDiscounts() {
        error_image.setImageDrawable(context?.getDrawable(R.drawable.ic_bonus_discounts))
        error_title.text = getText(R.string.bonus_offline_no_more_discounts)
        error_description.text =
            getText(R.string.bonus_offline_discounts_will_be_added_soon)
        // No retry is offered here because the load itself succeeded.
        retry_button.visibility = View.GONE
    }

    private fun showError() {
        error_image.setImageDrawable(context?.getDrawable(R.drawable.ic_bonus_error))
        error_title.text = getText(R.string.bonus_offline_failed_to_load_discounts)
        error_description.text =
            getText(R.string.bonus_offline_check_your_connection_or_try_again_later)
        // Retry is offered only for a failed load.
        retry_button.visibility = View.VISIBLE
    }

    private fun setupRecycler() {
        // The first card and the rest get separate top margins from dimension resources, applied
        // through SpacingItemDecoration.
        bonus_recycler_view.layoutManager = LinearLayoutManager(bonus_recycler_view.context)
        bonus_recycler_view.adapter = adapter
        val viewOffsetTop =
            bonus_recycler_view.resources.getDimensionPixelSize(R.dimen.bonus_offline_first_card_margin_top)
        val viewOffsetOther =
            bonus_recycler_view.resources.getDimensionPixelSize(R.dimen.bonus_offline_other_cards_margin_top)
        bonus_recycler_view.addItemDecoration(
            SpacingItemDecoration(
                viewOffsetTop,
                viewOffsetOther
            )
        )
    }

    /**
     * The plain event is always sent with an empty parameter map. The extended event carries the
     * account and the number of bonuses under the same event name.
     */
    @Analytics
    private fun trackListView(count: Int) {
        // A detached fragment gets a placeholder context, for which nothing is logged
        val analyticsContext: ContextWrapper? = if (isAdded) activity else AnalyticsContext()
        val eventParams = LinkedHashMap<String, String>()
        val extendedParams: MutableMap<String, String> = LinkedHashMap()
        // A null login is logged as the text "null".
        extendedParams["account"] = getAccount().toString()
        extendedParams["bonusesCount"] = count.toString()
        if (analyticsContext !is AnalyticsContext) {
            val logger = AnalyticsLoggers.from(analyticsContext)
            logger.logEvent("Bonus_Offline_Discounts_List_View", eventParams)
            logger.logExtendedEvent("Bonus_Offline_Discounts_List_View", extendedParams)
        }
    }

    @Analytics
    private fun trackCardClick(companyName: String) {
        // Uses the same detached-context guard as trackListView. The extended event carries the
        // account and the clicked company's name.
        val analyticsContext: ContextWrapper? = if (isAdded) activity else AnalyticsContext()
        val eventParams = LinkedHashMap<String, String>()
        val extendedParams: MutableMap<String, String> = LinkedHashMap()
        extendedParams["account"] = getAccount().toString()
        extendedParams["partner"] = companyName.toString()
        if (analyticsContext !is AnalyticsContext) {
            val logger = AnalyticsLoggers.from(analyticsContext)
            logger.logEvent("Bonus_Offline_Card_Clicked_Action", eventParams)
            logger.logExtendedEvent("Bonus_Offline_Card_Clicked_Action", extendedParams)
        }
    }

    /**
     * Logs only a plain event with empty parameters; the same pattern is used by the two helpers
     * below.
     */
    @Analytics
    private fun trackNoDiscountsError() {
        val analyticsContext: ContextWrapper? = if (isAdded) activity else AnalyticsContext()
        val eventParams = LinkedHashMap<String, String>()
        if (analyticsContext !is AnalyticsContext) {
            AnalyticsLoggers.from(analyticsContext).logEvent("Bonus_Offline_No_Discounts_Error", eventParams)
        }
    }

    @Analytics
    private fun trackNoInternetError() {
        val analyticsContext: ContextWrapper? = if (isAdded) activity else AnalyticsContext()
        val eventParams = LinkedHashMap<String, String>()
        if (analyticsContext !is AnalyticsContext) {
            AnalyticsLoggers.from(analyticsContext).logEvent("Bonus_Offline_No_Internet_Error", eventParams)
        }
    }

    @Analytics
    private fun trackRetryClick() {
        val analyticsContext: ContextWrapper? = if (isAdded) activity else AnalyticsContext()
        val eventParams = LinkedHashMap<String, String>()
        if (analyticsContext !is AnalyticsContext) {
            AnalyticsLoggers.from(analyticsContext).logEvent("Bonus_Offline_Retry_Clicked_Action", eventParams)
        }
    }

    @Keep
    private fun getAccount(): String? {
        return CommonDataManager.from(context).mailboxContext.profile.login
    }

    interface BonusClickListener {
        fun onBonusClicked(bonus: Bonus)
    }

    companion object

    /**
     * Sets the top offset of each card: the view at adapter position 0 gets viewOffsetTop, and
     * every other position, including NO_POSITION for views being removed, gets viewOffsetOther.
     * For example, positions 0, 1 and 2 receive viewOffsetTop, viewOffsetOther and
     * viewOffsetOther.
     */
    private class SpacingItemDecoration(
        private val viewOffsetTop: Int,
        private val viewOffsetOther: Int
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = viewOffsetTop
            } else {
                outRect.top = viewOffsetOther
            }
        }

    }
}
