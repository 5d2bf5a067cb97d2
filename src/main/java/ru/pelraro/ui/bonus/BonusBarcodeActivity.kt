/*
 * Shows a promo code full screen with the screen brightness raised to the maximum. onCreate reads
 * the PromoCode parcelable from the launching intent, shows its code as text, logs a view event
 * with the code id and the current mailbox login, and asks Glide to load the barcode image from
 * the code's URL into the image view. The up button closes the screen and logs a close event.
 * Intents must come from createIntent, because getPromoCode reads the same extra key that it
 * writes.
 */
package ru.pelraro.ui.bonus

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.annotation.Keep
import android.view.MenuItem
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.my.mail.R
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsContext
import ru.pelraro.analytics.AnalyticsLoggers
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.BaseMailActivity
import ru.pelraro.ui.bonus.model.PromoCode
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "BonusBarcodeActivity")
class BonusBarcodeActivity : BaseMailActivity() {
    /**
     * These getters call findViewById on each access, so they only return views after
     * setContentView has run in onCreate.
     */
    private val toolbar: android.support.v7.widget.Toolbar get() = findViewById(R.id.toolbar)
    private val barcodeImage: android.widget.ImageView get() = findViewById(R.id.barcodeImage)
    private val text_code: android.widget.TextView get() = findViewById(R.id.text_code)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bonus_barcode_activity)
        setSupportActionBar(toolbar)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_action_cancel)
        // The brightness is set through this window's attributes, so it applies only while this
        // window is shown and does not change the system setting.
        setMaxBrightness()

        // If the intent lacks the extra, getParcelableExtra yields null, and Kotlin's non-null
        // return type on getPromoCode throws at this call.
        val promoCode = getPromoCode()
        val code = promoCode.code
        text_code.text = code
        val codeId = promoCode.id
        val account = CommonDataManager.from(context).mailboxContext.profile.login

        sendViewAnalytics(codeId, account, applicationContext)

        loadBarcode(promoCode.barcodeUrl)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The close event is logged after onBackPressed, and returning true marks the item as
            // handled so the superclass does not also process it.
            android.R.id.home -> {
                onBackPressed()
                sendCloseAnalytics(applicationContext)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun loadBarcode(url: String) {
        LOG.d("Loading barcode, url = $url")
        // Glide ties the request to this activity's lifecycle, and the listener only adds logging
        // on failure.
        Glide.with(this).load(url).listener(BarcodeLoadListener()).into(barcodeImage)
    }

    private fun setMaxBrightness() {
        LOG.d("Setting max brightness...")
        val layoutParams = window.attributes
        layoutParams.screenBrightness = 1.0f
        window.attributes = layoutParams
    }

    private fun getPromoCode(): PromoCode {
        return intent.getParcelableExtra(PROMO_CODE_EXTRA_KEY)
    }

    /**
     * Both analytics methods receive the application context and send events only when it is not
     * an AnalyticsContext.
     */
    @Analytics
    private fun sendViewAnalytics(codeId: Long, account: String, context: Context) {
        val logData = LinkedHashMap<String, String>()
        val logDetails = LinkedHashMap<String, String>()
        // currentTimeMillis counts epoch milliseconds, which are UTC-based whatever the device
        // time zone.
        logDetails["timeUTC"] = getUTCTime().toString()
        logDetails["promoCode"] = codeId.toString()
        logDetails["account"] = account.toString()

        if (context !is AnalyticsContext) {
            AnalyticsLoggers.getLogger(context).apply {
                val eventName = "Bonus_Offline_Fullscreen_Barcode_View"
                logEvent(eventName, logData)
                logEventDetails(eventName, logDetails)
            }
        }
    }

    @Analytics
    private fun sendCloseAnalytics(context: Context) {
        val logData = LinkedHashMap<String, String>()
        logData["location"] = "BarcodeScreen".toString()

        if (context !is AnalyticsContext) {
            AnalyticsLoggers.getLogger(context).apply {
                logEvent("Bonus_Offline_Cross_Clicked_Action", logData)
            }
        }
    }

    @Keep
    private fun getUTCTime(): Long {
        return System.currentTimeMillis()
    }

    /**
     * Both callbacks return false, so Glide still applies its own handling: it sets the loaded
     * drawable, or its error drawable on failure, on the target.
     */
    private class BarcodeLoadListener : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, firstResource: Boolean): Boolean {
            LOG.e("Loading barcode image failed!", e)
            return false
        }

        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, firstResource: Boolean): Boolean {
            return false
        }
    }

    /**
     * The empty body stops the base activity's orientation handling from running for this screen.
     */
    override fun applyRequestedOrientation() {
        //Do not use orientation in this activity
    }

    override fun overridePendingTransitionNone() {
    }

    companion object {
        private val LOG = Log.getLog(BonusBarcodeActivity::class.java)
        /**
         * createIntent writes this key and getPromoCode reads it, so the two must stay the same.
         */
        private const val PROMO_CODE_EXTRA_KEY = "barcode_url_extra"

        fun createIntent(promoCode: PromoCode, context: Context): Intent {
            val intent = Intent(context, BonusBarcodeActivity::class.java)
            intent.putExtra(PROMO_CODE_EXTRA_KEY, promoCode)
            return intent
        }
    }

}
