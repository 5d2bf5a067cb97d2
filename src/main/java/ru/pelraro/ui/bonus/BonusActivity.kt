/*
 * Hosts the offline bonus screens in one container. On first creation it shows the bonus list if
 * terms are accepted, otherwise the welcome screen. Fragment callbacks then move between screens:
 * continue replaces welcome with the list, a bonus opens its card on the back stack, and a barcode
 * opens a separate activity. The toolbar home button first logs which screen was visible and then
 * acts as back. createIntent stores the lowercased Source name in "from_extra", which onCreate
 * reads for the opening event.
 */
package ru.pelraro.ui.bonus

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.widget.TextView
import com.my.mail.R
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsContext
import ru.pelraro.analytics.AnalyticsLoggers
import ru.pelraro.logic.bonus.BonusManager
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.mailapp.ViewIds
import ru.pelraro.ui.BaseMailActivity
import ru.pelraro.ui.bonus.model.Bonus
import ru.pelraro.ui.bonus.model.PromoCode

class BonusActivity : BaseMailActivity(), BonusListFragment.BonusClickListener, BonusScreenFragment.BarcodeClickListener, BonusWelcomeFragment.BonusWelcomeClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.bonus_activity)
        setSupportActionBar(findViewById<Toolbar>(ViewIds.Ids.toolbar))
        supportActionBar?.run { setHomeAsUpIndicator(R.drawable.ic_action_cancel) }

        val title = findViewById<Toolbar>(ViewIds.Ids.toolbar)
                .findViewById<TextView>(ViewIds.Ids.toolbar_title)
        title.text = getString(R.string.bonus_offline_toolbar_title)

        // Only on a fresh start. After recreation the fragment manager restores the existing
        // fragments, and adding again would stack duplicates.
        if (savedInstanceState == null) {
            if (BonusManager.LOCATOR.from(applicationContext).isTermsAccepted()) {
                addFragment(BonusListFragment(), "BonusListFragment", false)
            } else {
                addFragment(BonusWelcomeFragment(), "BonusWelcomeFragment", false)
            }
        }

        // An intent without the extra logs "unknown". createIntent with PROMO_MAIL gives
        // "promo_mail".
        val from = intent.getStringExtra("from_extra") ?: "unknown"
        trackActivityOpened(from, this)
    }

    override fun onContinueClicked() {
        // Replace without back stack, so back from the list leaves the activity instead of
        // returning to welcome.
        replaceFragment(BonusListFragment(), "BonusListFragment", false)
    }

    override fun onBonusClicked(item: Bonus) {
        // Added over the list and pushed to the back stack under its tag, so back pops the card
        // and reveals the list.
        addFragment(BonusScreenFragment.newInstance(item), "BonusScreenFragment", true)

    }

    override fun onBarcodeClicked(code: PromoCode) {
        startActivity(BonusBarcodeActivity.createIntent(code, this))
    }

    /**
     * Empty override: the activity keeps whatever orientation it has.
     */
    override fun applyRequestedOrientation() {
        // Orientation is left as is
    }

    override fun overridePendingTransitionNone() {
        // Skip all transitions, fragments use fade_in + fade_out
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Home runs the back path after logging, and is consumed here. Other items go to super.
        return if (item?.itemId == android.R.id.home) {
            trackBackNavigation()
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * The same fade pair serves enter, exit, pop enter and pop exit. Without the back stack, back
     * cannot reverse the transaction.
     */
    private fun addFragment(fragment: Fragment, tag: String, addToBackStack: Boolean) {
        val transaction = supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .add(R.id.container, fragment, tag)
        if (addToBackStack) {
            transaction.addToBackStack(tag)
        }
        transaction.commit()
    }

    private fun replaceFragment(fragment: Fragment, tag: String, addToBackStack: Boolean) {
        val transaction = supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.container, fragment, tag)
        if (addToBackStack) {
            transaction.addToBackStack(tag)
        }
        transaction.commit()
    }

    private fun trackBackNavigation() {
        // The card is checked first because it is added on top of the list, which may still report
        // visible. Each branch returns, so at most one event is logged.
        val bonusScreenFragment = supportFragmentManager.findFragmentByTag("BonusScreenFragment") as BonusScreenFragment?
        if (bonusScreenFragment != null && bonusScreenFragment.isVisible) {
            val partner = bonusScreenFragment.bonus.partner.name
            val profile = CommonDataManager.from(context).mailboxContext.profile
            trackCardBackClicked(partner, profile.getLogin(), applicationContext)
            return
        }
        val bonusListFragment = supportFragmentManager.findFragmentByTag("BonusListFragment")
        if (bonusListFragment != null && bonusListFragment.isVisible) {
            trackOfflineCrossClicked("ListWithBonuses", applicationContext)
            return
        }
        val bonusWelcomeFragment = supportFragmentManager.findFragmentByTag("BonusWelcomeFragment")
        if (bonusWelcomeFragment != null && bonusWelcomeFragment.isVisible) {
            trackOfflineCrossClicked("WelcomeScreen", applicationContext)
            return
        }
    }

    /**
     * Its lowercased name becomes the "from" parameter of the opening event.
     */
    enum class Source {
        SIDEBAR,
        PROMO_MAIL,
        PROMO_PLATE,
    }

    @Analytics
    private fun trackActivityOpened(whereWeCome: String, context: Context) {
        val params = mutableMapOf<String, String>()
        params["from"] = whereWeCome
        // Events are logged only when the given context does not implement AnalyticsContext.
        if (context !is AnalyticsContext) {
            AnalyticsLoggers.getLogger(context).logEvent("Bonus_Activity_Opened_Action", params)
        }
    }

    @Analytics
    private fun trackOfflineCrossClicked(where: String, context: Context) {
        val params = mutableMapOf<String, String>()
        params["location"] = where
        if (context !is AnalyticsContext) {
            AnalyticsLoggers.getLogger(context).logEvent("Bonus_Offline_Cross_Clicked_Action", params)
        }
    }

    @Analytics
    private fun trackCardBackClicked(partner: String, account: String, context: Context) {
        val emptyParams = mutableMapOf<String, String>()
        val params = mutableMapOf<String, String>()
        params["partner"] = partner
        params["account"] = account
        if (context !is AnalyticsContext) {
            val logger = AnalyticsLoggers.getLogger(context)
            // The same event name is sent twice: once plain with no parameters and once extended
            // with partner and account.
            logger.logEvent("Bonus_Offline_Card_Button_Back_Clicked_Action", emptyParams)
            logger.logExtendedEvent("Bonus_Offline_Card_Button_Back_Clicked_Action", params)
        }
    }

    companion object {

        @JvmStatic
        fun createIntent(context: Context, openedFrom: Source): Intent {
            val intent = Intent(context, BonusActivity::class.java)
            // For example, SIDEBAR is stored as "sidebar".
            intent.putExtra("from_extra", openedFrom.name.toLowerCase())
            return intent
        }
    }
}
