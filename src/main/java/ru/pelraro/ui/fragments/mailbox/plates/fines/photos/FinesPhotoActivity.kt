/*
 * Shows a swipeable pager of fine photos with one page per URL passed in the launching intent,
 * each page a FinesPhotoFragment built from its URL.
 */
package ru.pelraro.ui.fragments.mailbox.plates.fines.photos

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.MenuItem

import com.my.mail.R

import ru.pelraro.ui.BaseMailActivity

class FinesPhotoActivity : BaseMailActivity() {

    private lateinit var urls: Array<String>

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fines_photo_activity)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar) as Toolbar)

        // The URL array extra must be present, because the adapter reads urls for its page count
        // and for each page.
        urls = intent.getStringArrayExtra(LOADED_URLS_EXTRA)

        val viewPager = findViewById<ViewPager>(R.id.finesViewPager)
        viewPager.adapter = FinePhotoPagerAdapter(supportFragmentManager)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The toolbar's home button acts like Back, and the item counts as handled.
            android.R.id.home -> {
                onBackPressed()
            }

            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
        return true
    }

    private inner class FinePhotoPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(i: Int): Fragment = getFragment(i)

        /**
         * Pages are created on demand from the URL at their position, so page 2 shows urls[2].
         */
        fun getFragment(i: Int): FinesPhotoFragment = FinesPhotoFragment.newInstance(urls[i])

        override fun getCount(): Int = urls.size
    }

    companion object {
        const val LOADED_URLS_EXTRA = "loaded_urls_extra"
    }

}
