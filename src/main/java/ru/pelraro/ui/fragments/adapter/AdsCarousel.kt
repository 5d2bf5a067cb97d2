/*
 * Shows a horizontal carousel of ad cards inside a CarouselBannerHolder, and reveals new cards
 * only after their leading images have been preloaded. bindHolder connects the holder's list to
 * the adapter, the two item decorations and the preload callback. It must run before a preload
 * fails, because the failure path dereferences the holder. setCards stores the cards and click
 * binder in shared fields and starts the preload. On success the callback hands a copy of the
 * cards to the adapter; on failure it marks the carousel as loaded and reports a data reset to the
 * AdsDataListener.
 */
package ru.pelraro.ui.fragments.adapter

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.my.mail.R
import ru.pelraro.data.entities.AdLocation
import ru.pelraro.data.entities.AdsCard
import ru.pelraro.logic.content.AdsCardImageSize
import ru.pelraro.logic.content.AdsManager
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.fragments.FolderClickListener
import ru.pelraro.ui.fragments.mailbox.GlideImagePreLoader
import ru.pelraro.utils.ActivityLocator
import ru.pelraro.ui.fragments.adapter.BannersAdapter.CarouselBannerHolder

class AdsCarousel private constructor(private val context: Context) {

    /**
     * Replaced by each setCards call, so only the latest listener hears onDataReset.
     */
    private var loadListener: AdsDataListener? = null

    private var holder: CarouselBannerHolder? = null

    /**
     * Saved by updateCards for the moment the preload succeeds; the success callback requires it
     * to be set.
     */
    private var clickListener: ViewBinder<AdsCard>? = null

    /**
     * Becomes true only when a preload fails; from then on setCards skips loading and only
     * notifies the listener.
     */
    private var adsLoaded = false

    private val bannerLoader: GlideImagePreLoader = GlideImagePreLoader(context)

    private val cards = ArrayList<AdsCard>()

    private val cardDecoration = CardsListItemDecorator()

    private val imageSize: AdsCardImageSize

    private val adapter: AdsCardCarouselAdapter

    private val spacingDecoration: CardSpacingDecoration

    private val adsManager: AdsManager

    private val folderListener: FolderClickListener

    private val bannerListener = object : GlideImagePreLoader.PreloadCallback {
        override fun onSuccess() {
            // A copy is handed over so the adapter's list stays apart from cards, which is cleared
            // on the next line and refilled by each updateCards.
            applyCards(ArrayList(cards), clickListener!!)
            cards.clear()
            holder?.onHidden()
        }

        override fun onFailure() {
            adsLoaded = true
            // holder is dereferenced with !!, so a failure may only arrive after bindHolder has
            // stored a holder.
            holder!!.onHidden()
            notifyAdLoaded()
        }
    }

    init {
        val carouselBannerCardWidth = context.resources
                .getDimensionPixelSize(R.dimen.rb_carousel_banner_cards_width)
        val cardMargin = context.resources
                .getDimensionPixelSize(R.dimen.rb_carousel_cards_item_margin)
        // The same size is passed to the adapter and used in updateCards to build the URLs to
        // preload.
        imageSize = ImageSizeSelector().findSizeAtLeast(carouselBannerCardWidth)
        adapter = AdsCardCarouselAdapter(imageSize)
        // Takes the adapter so it can read the item count when deciding which card is last.
        spacingDecoration = CardSpacingDecoration(adapter, cardMargin)
        adsManager = CommonDataManager.from(context).adsManager
        folderListener = object : FolderClickListener {
            override fun onFolderClick(folderId: Long) {
                // A card seen long enough is reported as shown on scroll (withFolderAccess sends
                // that statistic), by its id.
                adsManager.loadAdsForLocation(AdLocation.Type.FOLDER).withIds(folderId).withFolderAccess()
            }
        }
    }

    fun bindHolder(holder: CarouselBannerHolder) {
        val banner = holder
        val manager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Only a CarouselBannerHolder is accepted; any other holder fails the check.
        ActivityLocator.checkedCastTo(holder, CarouselBannerHolder::class.java)
        this.holder = holder
        banner.carouselList.layoutManager = manager
        banner.carouselList.adapter = adapter
        banner.carouselList.addItemDecoration(cardDecoration)
        banner.carouselList.addItemDecoration(spacingDecoration)
        cardDecoration.setListener(folderListener)
        bannerLoader.setListener(bannerListener)
    }

    fun setCards(cards: List<AdsCard>, onClickListener: ViewBinder<AdsCard>, onAdLoadListener: AdsDataListener) {
        this.loadListener = onAdLoadListener
        if (adsLoaded) {
            notifyAdLoaded()
        } else {
            updateCards(cards, onClickListener)
        }
    }

    fun releaseHolder(holder: CarouselBannerHolder) {
        // Only the card decoration is refreshed; the stored holder, adapter and decorations stay
        // attached to the list.
        cardDecoration.refresh(holder.carouselList)
    }

    private fun applyCards(cards: List<AdsCard>, listener: ViewBinder<AdsCard>) {
        adapter.setClickListener(listener)
        adapter.setItems(cards)
    }

    private fun notifyAdLoaded() {
        loadListener?.onDataReset()
    }

    // The cards are shown once the images of the first three are preloaded
    private fun updateCards(cards: List<AdsCard>, listener: ViewBinder<AdsCard>) {
        // onShown is called as loading starts, and onHidden follows once the preload ends, whether
        // it succeeds or fails.
        holder?.onShown()
        this.cards.clear()
        this.cards.addAll(cards)
        this.clickListener = listener
        // Up to the first three cards are preloaded; fewer cards are preloaded as they are.
        val images = cards.take(3).map { imageSize.getImageUrl(it.cardImages) }.toTypedArray()
        bannerLoader.preload(*images)
    }

    inner class CardSpacingDecoration(private val adapter: RecyclerView.Adapter<*>,
                                      private val spacing: Int) : RecyclerView.ItemDecoration() {
        /**
         * Facing sides of adjacent cards both get spacing, so two cards sit twice spacing apart,
         * while the list edges get none. With three cards and spacing 8, card 0 gets 0/8, card 1
         * gets 8/8 and card 2 gets 8/0; a single card gets 0/0.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val adapterPosition = parent.getChildViewHolder(view).adapterPosition
            outRect.left = if (isFirstPosition(adapterPosition)) 0 else spacing
            outRect.right = if (isLastPosition(adapterPosition)) 0 else spacing
        }

        private fun isLastPosition(adapterPosition: Int) = adapterPosition == adapter.itemCount - 1

        private fun isFirstPosition(adapterPosition: Int) = adapterPosition == 0
    }

    companion object {

        @JvmStatic
        fun getInstance(context: Context): AdsCarousel {
            return AdsCarousel(context)
        }
    }

}
