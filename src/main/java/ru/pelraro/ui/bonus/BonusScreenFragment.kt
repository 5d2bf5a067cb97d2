/*
 * Shows one offline bonus card: partner name in the toolbar, discount, validity period, a
 * description cut to three lines with a "read more" link, a cover photo, a promo code with its
 * barcode, and the partner's shop addresses. The Bonus arrives as a Parcelable argument from
 * newInstance and is read in onCreate; onViewCreated then fills every view from it in a fixed
 * order. Images first come from Glide's cache only, and the barcode is fetched over the network,
 * with account credentials, only after the retry button is pressed. Barcode taps go to the host
 * activity, which must implement BarcodeClickListener, and help, taps, scrolls and load errors are
 * sent to analytics.
 */
package ru.pelraro.ui.bonus

import android.accounts.Account
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.support.v7.app.AppCompatActivity
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

import com.my.mail.R

import java.text.SimpleDateFormat
import java.util.LinkedHashMap
import java.util.Locale


import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsContext
import ru.pelraro.analytics.AnalyticsLoggers
import ru.pelraro.auth.Authenticator
import ru.pelraro.auth.AuthManager
import ru.pelraro.auth.TokenPairFactory
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.navigation.SegueCallback
import ru.pelraro.logic.navigation.SegueFinder
import ru.pelraro.logic.navigation.ActivityNavigation
import ru.pelraro.mailapp.R.id.toolbar_help
import ru.pelraro.mailapp.R.id.toolbar_title
import ru.pelraro.mailbox.cmd.Dispatchers
import ru.pelraro.ui.bonus.model.Bonus
import ru.pelraro.ui.bonus.model.PromoCode
import ru.pelraro.util.AccountTokens
import ru.pelraro.util.AuthorizedImageUrl
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.Locator

@LogConfig(logTag = "BonusScreenFragment", logLevel = Level.D)
class BonusScreenFragment : Fragment() {
    /**
     * Each of these getters looks the view up again on every access through view!!, so they only
     * work between onCreateView and onDestroyView and throw outside that window.
     */
    private val scroll_view: android.widget.ScrollView get() = view!!.findViewById(R.id.scroll_view)
    private val bonus_screen_cover_photo: ImageView get() = view!!.findViewById(R.id.bonus_screen_cover_photo)
    private val discount_label: TextView get() = view!!.findViewById(R.id.discount_label)
    private val discount_description: TextView get() = view!!.findViewById(R.id.discount_description)
    private val action_period: TextView get() = view!!.findViewById(R.id.action_period)
    private val action_description: TextView get() = view!!.findViewById(R.id.action_description)
    private val barcode: ImageView get() = view!!.findViewById(R.id.barcode)
    private val code: TextView get() = view!!.findViewById(R.id.code)
    private val load_barcode_progress: android.widget.ProgressBar get() = view!!.findViewById(R.id.load_barcode_progress)
    private val click_to_load_barcode_label: TextView get() = view!!.findViewById(R.id.click_to_load_barcode_label)
    private val load_barcode_button: android.widget.Button get() = view!!.findViewById(R.id.load_barcode_button)
    private val addresses_block: LinearLayout get() = view!!.findViewById(R.id.addresses_block)
    /**
     * Extension lookups used on an inflated shop address row, not on the fragment's root view.
     */
    private val View.short_address: TextView get() = findViewById(R.id.short_address)
    private val View.long_address: TextView get() = findViewById(R.id.long_address)
    private val View.hours: TextView get() = findViewById(R.id.hours)

    companion object {
        private val LOG = Log.getLog(BonusScreenFragment::class.java)
        private const val EXTRA_BONUS = "bonus_extra"

        // Stores the bonus under EXTRA_BONUS, the key onCreate reads back, so the card survives
        // fragment recreation by the system.
        fun newInstance(bonus: Bonus): BonusScreenFragment =
            BonusScreenFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(EXTRA_BONUS, bonus)
                }
            }
    }

    /**
     * Set in onCreate, so any access before that throws; every binding, listener and analytics
     * call reads partner and promo code data from here.
     */
    lateinit var bonus: Bonus

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument fails fast here, before any view is built from it.
        bonus = arguments?.getParcelable<Bonus>(EXTRA_BONUS)
                ?: throw IllegalArgumentException("Bonus extra can't be null!")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // setupClickListeners later casts the activity to this interface, so the requirement is
        // checked as early as attach.
        if (context !is BarcodeClickListener) {
            throw IllegalStateException("Activity must implement callback interface!")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bonus_screen_fragment, container, false)

    /**
     * setupScrollTracking must run after addShopAddresses, because it takes a snapshot of the
     * address block's children when it is called.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        discount_description.text = bonus.discountDescription
        loadCoverImages()
        code.text = bonus.promoCode.code
        bindBonusDetails()
        addShopAddresses()
        setupClickListeners()
        setupScrollTracking()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Puts the shared activity toolbar back into the offline list state when this card's view
        // goes away.
        setupOfflineToolbar()
    }

    private fun setupToolbar() {
        val actionBar = (activity as AppCompatActivity).supportActionBar
        // A resource id of 0 makes the action bar use the theme's default up indicator in place of
        // the cancel icon.
        actionBar?.setHomeAsUpIndicator(0)
        activity?.findViewById<TextView>(toolbar_title)?.text = bonus.partner.name
        activity?.findViewById<ImageView>(toolbar_help)?.visibility = View.VISIBLE
        // The help click reads bonus.partner.name when it fires, and showHelp passes it on to the
        // analytics event.
        activity?.findViewById<ImageView>(toolbar_help)?.setOnClickListener { showHelp(bonus.partner.name) }
    }

    private fun setupOfflineToolbar() {
        val actionBar = (activity as AppCompatActivity).supportActionBar
        // Reverses setupToolbar: cancel icon, hidden help button, generic offline title.
        actionBar?.setHomeAsUpIndicator(R.drawable.ic_action_cancel)
        activity?.findViewById<ImageView>(toolbar_help)?.visibility = View.GONE
        activity?.findViewById<TextView>(toolbar_title)?.text =
            getString(R.string.bonus_offline_toolbar_title)
    }

    private fun bindBonusDetails() {
        // Day, abbreviated month name in the device locale, and four-digit year, applied to both
        // ends of the period.
        val sdf = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
        val period = action_period
        period.text = getString(R.string.bonus_offline_action_period_template,
                sdf.format(bonus.startDate), sdf.format(bonus.endDate))

        val discountLabel = discount_label
        discountLabel.text = getString(R.string.bonus_offline_discount_label_text, bonus.discount)

        val description = action_description
        description.text = bonus.actionDescription
        val detailsText = getString(R.string.bonus_offline_read_more)
        // The line count is only known after layout, so the cut to three lines is deferred to
        // DescriptionLayoutListener.
        description.viewTreeObserver.addOnGlobalLayoutListener(
                DescriptionLayoutListener(detailsText))
    }

    /**
     * Adds one inflated row per shop to the address block, with a divider between rows but none
     * after the last one; three shops give five children: row, divider, row, divider, row.
     */
    private fun addShopAddresses() {
        val shops = bonus.partner.shops
        val sidePadding = resources.getDimensionPixelSize(
                R.dimen.bonus_offline_bonus_screen_padding)
        val dividerHeight = resources.getDimensionPixelSize(
                R.dimen.bonus_offline_divider_height)
        shops.forEachIndexed { index, shop ->
                val shopAddresses = addresses_block
                val view = layoutInflater.inflate(R.layout.bonus_shop_address_layout, shopAddresses, false)

                val shortAddress = view.short_address
                shortAddress.text = shop.shortAddress
                val longAddress = shop.longAddress
                // Blank long addresses and blank hours hide their line entirely instead of leaving
                // an empty gap.
                if (longAddress.isBlank()) {
                    view.long_address.visibility = View.GONE
                } else {
                    view.long_address.text = longAddress
                }
                val workHours = shop.workingHours
                if (workHours.isBlank()) {
                    view.hours.visibility = View.GONE
                } else {
                    view.hours.text = workHours
                }
                shopAddresses.addView(view)
                // Size minus one is the last index, so the last shop gets no trailing divider;
                // with one shop no divider is added at all.
                if (index != shops.size - 1) {
                    shopAddresses.addView(createDivider(sidePadding, dividerHeight))
                }
            }
    }

    /**
     * Builds a thin grey line that fills the width, indented on the left by the screen's side
     * padding.
     */
    private fun createDivider(sidePadding: Int, dividerHeight: Int): View {
        val view = View(activity)
        view.setBackgroundColor(ContextCompat.getColor(context!!, R.color.divider_grey))
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                dividerHeight)
        params.setMargins(sidePadding, 0, 0, 0)
        view.layoutParams = params
        return view
    }

    private fun setupClickListeners() {
        // The host activity handles the promo code; attach has already guaranteed that the cast
        // succeeds.
        barcode.setOnClickListener {
            (activity as BarcodeClickListener).onBarcodeClicked(bonus.promoCode)
            logBarcodeClick(bonus.partner.name, context)
        }

        // The button is shown only in the LOADING_FAILED state; it switches to the spinner and
        // starts the network load.
        load_barcode_button.setOnClickListener {
            applyBarcodeState(BarcodeState.LOADING)
            loadBarcodeImage()
        }
    }

    /**
     * Both loads are cache-only, so nothing is downloaded here. A cover miss hides the cover; a
     * barcode miss moves the block to LOADING_FAILED without a toast, which shows the retry
     * button.
     */
    private fun loadCoverImages() {
        val coverImage = bonus_screen_cover_photo
        Glide.with(this)
            .load(bonus.coverPhotoUrl)
            .apply(RequestOptions.fitCenterTransform().onlyRetrieveFromCache(true))
            .listener(coverLoadListener(coverImage))
            .into(coverImage)

        val barcodeImage = barcode
        Glide.with(this)
            .load(bonus.promoCode.barcodeUrl)
            .apply(RequestOptions().onlyRetrieveFromCache(true))
            .listener(barcodeLoadListener(showToast = false))
            .into(barcodeImage)
    }

    /**
     * Builds credentials for the barcode request. With AuthManager enabled it uses an OAuth access
     * token; otherwise it builds a Cookie header from the older token and the cookie domain of the
     * account's type. The request goes out only if AccountTokens recognises the URL.
     */
    private fun loadBarcodeImage() {
        val loginType = getAccountLogin()
        val account = Account(loginType, "com.my.mail")
        val accessToken: String?
        val headers = LazyHeaders.Builder()
        val accountManager = Authenticator.getAccountManagerWrapper(context)
        if (AuthManager.getInstance().isEnabled) {
            accessToken = accountManager.peekAuthToken(account, "ru.pelraro.oauth2.access")
        } else {
            val oldToken = accountManager.peekAuthToken(account, "ru.pelraro")

            val accountType = Authenticator.ValidAccountTypes.getEnumByValue(account.type)
            // On the cookie path there is no access token, so the branch below always picks the
            // header-based GlideUrl.
            accessToken = null
            headers.addHeader("Cookie", TokenPairFactory.createCookie(oldToken, accountType.cookieDomain))
        }

        val accountTokens = AccountTokens(context)
        val barcodeUrl = bonus.promoCode.barcodeUrl
        val trustedToken = accountTokens.getUrlType(barcodeUrl)
        // A null type means the URL is not among the known ones; the request is not made and the
        // block moves straight to LOADING_FAILED with a toast.
        if (trustedToken != null) {
            // A non-empty token is passed to AuthorizedImageUrl under the access_token name.
            // Otherwise the headers built above are used, and they hold nothing if the OAuth path
            // found no token.
            val glideUrl = if (!accessToken.isNullOrEmpty()) {
                 AuthorizedImageUrl(barcodeUrl, "access_token", accessToken)
            } else {
                GlideUrl(barcodeUrl, headers.build()) }
            val barcodeImage = barcode
            Glide.with(this)
                .load(glideUrl)
                .addListener(barcodeLoadListener(showToast = true))
                .into(barcodeImage)
        } else {
            LOG.e("You have to add URL $barcodeUrl into trusted URLs!")
            Toast.makeText(context, R.string.bonus_offline_barcode_loading_failed_toast,
                    Toast.LENGTH_SHORT).show()
            applyBarcodeState(BarcodeState.LOADING_FAILED)
        }

    }

    /**
     * Each state sets all five views, so the final look depends only on the last state applied.
     * INVISIBLE keeps the image and number taking up space, so the layout does not jump, and
     * disabling the image stops barcode taps while no barcode is shown.
     */
    private fun applyBarcodeState(state: BarcodeState) {
        val barcodeImage = barcode
        val barcodeNumber = code
        val retryButton = load_barcode_button
        val errorLabel = click_to_load_barcode_label
        val progress = load_barcode_progress

        when(state) {
            BarcodeState.LOADING -> {
                barcodeImage.visibility = View.INVISIBLE
                barcodeNumber.visibility = View.INVISIBLE
                barcodeImage.isEnabled = false

                retryButton.visibility = View.GONE
                errorLabel.visibility = View.GONE
                progress.visibility = View.VISIBLE
            }
            BarcodeState.LOADED_SUCCESSFULLY -> {
                barcodeImage.visibility = View.VISIBLE
                barcodeNumber.visibility = View.VISIBLE
                barcodeImage.isEnabled = true

                retryButton.visibility = View.GONE
                errorLabel.visibility = View.GONE
                progress.visibility = View.GONE
            }
            BarcodeState.LOADING_FAILED -> {
                barcodeImage.visibility = View.INVISIBLE
                barcodeNumber.visibility = View.INVISIBLE
                barcodeImage.isEnabled = false

                retryButton.visibility = View.VISIBLE
                errorLabel.visibility = View.VISIBLE
                progress.visibility = View.GONE
            }
        }
    }

    /**
     * Called from the "read more" link. It restores the full description, measures it at the
     * current width with unbounded height to get its natural height, then animates the height from
     * the truncated size to that value over 200 ms.
     */
    private fun animateDescriptionHeight() {
        val description = action_description
        val startingHeight = description.height
        description.text = bonus.actionDescription
        description.measure(
                View.MeasureSpec.makeMeasureSpec(description.measuredWidth,
                View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
        val animator = ValueAnimator.ofInt(startingHeight, description.measuredHeight)
        // TextView.setHeight pins both the minimum and the maximum height to each animated value.
        animator.addUpdateListener { anim -> action_description.height = anim.animatedValue as Int }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animator: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                // Clears the pinned minimum and maximum and goes back to wrap_content, so later
                // text or width changes can resize the view freely.
                action_description.maxHeight = Integer.MAX_VALUE
                action_description.minHeight = 0
                val layoutParams = action_description.layoutParams
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
                action_description.layoutParams = layoutParams
            }
        })
        animator.interpolator = FastOutSlowInInterpolator()
        animator.setDuration(200).start()
    }

    // Logs a swipe once an address that was hidden on the first scroll becomes visible
    private fun setupScrollTracking() {
        // The snapshot holds every child of the address block, dividers included, so indexes count
        // dividers as well as shops.
        val addressViews = collectAddressViews()
        scroll_view.viewTreeObserver.addOnScrollChangedListener(object : ViewTreeObserver.OnScrollChangedListener {
            // Holds -1 until the first scroll event, which records how many leading children are
            // visible.
            private var lastVisibleCount = -1
            override fun onScrollChanged() {
                // Read through the nullable view, so events that arrive after the view is
                // destroyed do nothing.
                val scrollView = view?.findViewById<android.widget.ScrollView>(R.id.scroll_view)
                if (scrollView != null) {
                    val visibleCount: Int
                    if (lastVisibleCount == -1)  {
                        // indexOfFirst returns -1 when every child is visible; the first event
                        // then removes the listener, because no hidden address can appear later.
                        visibleCount = addressViews.indexOfFirst { !it.isViewVisible() }
                        lastVisibleCount = visibleCount
                        if (lastVisibleCount == -1) {
                            scrollView.viewTreeObserver.removeOnScrollChangedListener(this)
                        }
                        return
                    }
                    visibleCount = addressViews.indexOfFirst { !it.isViewVisible() }
                    // Example: the first event finds child 2 hidden; a later event that finds
                    // child 4 hidden, or nothing hidden, logs the swipe once and removes the
                    // listener.
                    if (visibleCount > lastVisibleCount || visibleCount == -1) {
                        logSwipeAddress(bonus.partner.name, context)
                        scrollView.viewTreeObserver.removeOnScrollChangedListener(this)
                    }
                }
            }
            // isShown checks this view and all its ancestors; getGlobalVisibleRect is true when
            // any part of the view is on screen.
            private fun View.isViewVisible(): Boolean {
                return if (!isShown) {
                    false
                } else {
                    this.getGlobalVisibleRect(Rect())
                }
            }
        })
    }

    private fun collectAddressViews(): List<View> {
        val addressViews = mutableListOf<View>()
        addresses_block.apply {
            for (i in 0 until childCount) {
                addressViews.add(getChildAt(i))
            }
        }
        return addressViews
    }

    /**
     * Returning true on failure stops Glide from setting an error drawable into the target; the
     * cover view is hidden instead. Returning false on success lets Glide show the image.
     */
    private fun coverLoadListener(coverView: View): RequestListener<Drawable> =
        object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                coverView.visibility = View.GONE
                LOG.e("Loading image failed!", e)
                logImageLoadError(bonus.partner.name, context)
                return true
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?,
                                         dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                LOG.d("Loading image has successfully finished!")
                return false
            }
        }

    /**
     * Used for both the cache-only and the network barcode loads. showToast is true only for the
     * load the user started, and each outcome also sets the matching BarcodeState.
     */
    private fun barcodeLoadListener(showToast: Boolean): RequestListener<Drawable> =
        object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                if (showToast) {
                    Toast.makeText(context, R.string.bonus_offline_barcode_loading_failed_toast,
                        Toast.LENGTH_SHORT).show()
                }
                applyBarcodeState(BarcodeState.LOADING_FAILED)
                LOG.e("Loading barcode failed!", e)
                logBarcodeLoadError(bonus.partner.name, context)
                return true
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?,
                                         dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                applyBarcodeState(BarcodeState.LOADED_SUCCESSFULLY)
                LOG.d("Loading barcode has successfully finished!")
                return false
            }
        }

    @Analytics
    private fun showHelp(partner: String?) {
        LOG.d("Opening help...")
        val activity = activity
        if (activity != null) {
            // The feedback base URL comes from the bonus offline settings. The promo code and
            // partner name are added as prefilled answers, plus two flags, and the resulting URL
            // is sent to SegueFinder, whose result is handled on the main thread by activity
            // navigation.
            val configuration = ConfigurationRepository.from(activity).configuration
            val commonFlags = configuration.bonusOfflineSettings
            val segueFinder = Locator.from(activity).locate(SegueFinder::class.java)

            val uri = Uri.parse(commonFlags.feedbackUrl)
                    .buildUpon()
                    .appendQueryParameter("fb.question.53191", bonus.promoCode.code)
                    .appendQueryParameter("fb.question.53193", bonus.partner.name)
                    .appendQueryParameter("not_submit", "1")
                    .appendQueryParameter("not_validate", "1")
                    .build()
            LOG.d("URL for feedback: $uri")
            segueFinder.findSegue(uri.toString())
                    .observe(Dispatchers.mainThreadExecutor(), SegueCallback(ActivityNavigation(activity)))
        }

        // When the fragment is not added, a bare AnalyticsContext is used as a marker, and the
        // check below then skips logging.
        val context = if (isAdded) activity else AnalyticsContext()
        val event = LinkedHashMap<String, String>()
        val extra = LinkedHashMap<String, String>()
        extra["account"] = getAccountLogin().toString()
        // partner.toString() on a null partner gives the text "null", not an empty string.
        extra["partner"] = partner.toString()
        if (context !is AnalyticsContext) {
            AnalyticsLoggers.getLogger(context).apply {
                logEvent("Bonus_Offline_Help_Clicked_Action", event)
                logEventDetails("Bonus_Offline_Help_Clicked_Action", extra)
            }
        }
    }

    /**
     * Same pattern as the other analytics helpers: an empty event map, plus details with the
     * account login and partner name, sent only when the context is not an AnalyticsContext.
     */
    @Analytics
    private fun logBarcodeClick(partner: String?, context: Context?) {
        val event = LinkedHashMap<String, String>()
        val extra = LinkedHashMap<String, String>()
        extra["account"] = getAccountLogin().toString()
        extra["partner"] = partner.toString()
        if (context !is AnalyticsContext) {
            AnalyticsLoggers.getLogger(context).apply {
                logEvent("Bonus_Offline_Card_Barcode_Clicked_Action", event)
                logEventDetails("Bonus_Offline_Card_Barcode_Clicked_Action", extra)
            }
        }
    }

    /**
     * Reached only from the "read more" link that DescriptionLayoutListener adds.
     */
    @Analytics
    private fun logCardDetailsClick(partner: String?, context: Context?) {
        val event = LinkedHashMap<String, String>()
        val extra = LinkedHashMap<String, String>()
        extra["account"] = getAccountLogin().toString()
        extra["partner"] = partner.toString()
        if (context !is AnalyticsContext) {
            AnalyticsLoggers.getLogger(context).apply {
                logEvent("Bonus_Offline_Card_Details_Clicked_Action", event)
                logEventDetails("Bonus_Offline_Card_Details_Clicked_Action", extra)
            }
        }
    }

    /**
     * Reached only once per view, from the scroll listener in setupScrollTracking.
     */
    @Analytics
    private fun logSwipeAddress(partner: String?, context: Context?) {
        val event = LinkedHashMap<String, String>()
        val extra = LinkedHashMap<String, String>()
        extra["account"] = getAccountLogin().toString()
        extra["partner"] = partner.toString()
        if (context !is AnalyticsContext) {
            AnalyticsLoggers.getLogger(context).apply {
                logEvent("Bonus_Offline_Swipe_Address_Action", event)
                logEventDetails("Bonus_Offline_Swipe_Address_Action", extra)
            }
        }
    }

    /**
     * Called from coverLoadListener, so cache misses on the cover are reported too.
     */
    @Analytics
    private fun logImageLoadError(partner: String?, context: Context?) {
        val event = LinkedHashMap<String, String>()
        val extra = LinkedHashMap<String, String>()
        extra["account"] = getAccountLogin().toString()
        extra["partner"] = partner.toString()
        if (context !is AnalyticsContext) {
            AnalyticsLoggers.getLogger(context).apply {
                logEvent("Bonus_Offline_Loading_Image_Error", event)
                logEventDetails("Bonus_Offline_Loading_Image_Error", extra)
            }
        }
    }

    /**
     * Called for every barcode failure, including the silent cache-only miss on first display.
     */
    @Analytics
    private fun logBarcodeLoadError(partner: String?, context: Context?) {
        val event = LinkedHashMap<String, String>()
        val extra = LinkedHashMap<String, String>()
        extra["account"] = getAccountLogin().toString()
        extra["partner"] = partner.toString()
        if (context !is AnalyticsContext) {
            AnalyticsLoggers.getLogger(context).apply {
                logEvent("Bonus_Offline_Loading_Barcode_Error", event)
                logEventDetails("Bonus_Offline_Loading_Barcode_Error", extra)
            }
        }
    }

    /**
     * Returns the login of the current mailbox profile; it is used both for the barcode Account
     * and for every analytics "account" field.
     */
    private fun getAccountLogin(): String {
        val dataManager = CommonDataManager.from(context)
        val mailboxContext = dataManager.mailboxContext
        return mailboxContext.profile.login
    }

    /**
     * The host activity receives the promo code when the user taps the barcode image.
     */
    interface BarcodeClickListener {
        fun onBarcodeClicked(barcode: PromoCode)
    }

    /**
     * The three looks of the barcode block that applyBarcodeState can apply.
     */
    private enum class BarcodeState {
        LOADING, LOADED_SUCCESSFULLY, LOADING_FAILED
    }

    // Cuts the description after its third line and appends an ellipsis with a "read more" link
    private inner class DescriptionLayoutListener(private val detailsText: String) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Looked up through the nullable view, so a layout pass that arrives after the view is
            // destroyed does nothing.
            val description = view?.findViewById<TextView>(R.id.action_description)
            if (description != null) {
                val layout = description.layout
                // Descriptions of three lines or fewer are left as they are.
                if (layout.lineCount > 3) {
                    val readMoreSpan = createActionSpan(detailsText) {
                        animateDescriptionHeight()
                        logCardDetailsClick(bonus.partner.name, context)
                    }
                    // String interpolation of the span uses its text, so this is the width of the
                    // ellipsis, a space and the "read more" text.
                    val ellipsisWidth = description.paint.measureText("\u2026 $readMoreSpan")
                    // Index 2 is the third line, the last one kept.
                    val lastLineStart = description.layout.getLineStart(2)
                    val lastLineEnd = description.layout.getLineEnd(2)
                    var extractedTextWidth = description.width - description.paint.measureText(description.text,
                            lastLineStart, lastLineEnd)
                    var cutPosition = lastLineEnd
                    while (extractedTextWidth < ellipsisWidth) {
                        cutPosition--
                        extractedTextWidth = description.width - description.paint.measureText(description.text, lastLineStart,
                                cutPosition)
                    }
                    val textToSet = description.text.subSequence(0, cutPosition).toString()
                    description.text = textToSet
                    description.append("\u2026 ")
                    description.append(readMoreSpan)
                    // Without LinkMovementMethod, taps on the ClickableSpan would not reach its
                    // onClick.
                    description.movementMethod = LinkMovementMethod.getInstance()
                }
                // Removed after the first layout with a view present, so the layout caused by
                // setting the new text does not cut it again.
                description.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        }
    }

    /**
     * A link-styled span with the underline turned off that runs the given action on tap.
     */
    private class ActionSpan(private val action: () -> Unit) : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
        }

        override fun onClick(view: View) {
            action.invoke()
        }
    }

    /**
     * The span covers the whole text, and SPAN_INCLUSIVE_EXCLUSIVE means text inserted at its
     * start would join the span, while text inserted at its end would not.
     */
    fun createActionSpan(text: String, action: () -> Unit): SpannableString {
        val spannableString = SpannableString(text)
        spannableString.setSpan(ActionSpan(action), 0, spannableString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return spannableString
    }
}
