/*
 * Lists app-wall promo banners for one ad slot taken from the launching intent, under a title from
 * "extra_title". Loading goes through the access fragment: onCreate sends a LoadMyTargetAdsEvent
 * carrying an AdsFragment, and that fragment's onItemsLoaded fills the activity's adapter. Clicks
 * are passed to AppwallManager for the same slot, and the list is then redrawn.
 */
package ru.pelraro.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.my.mail.R;
import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.appwall.AppwallManager;
import ru.pelraro.ui.fragments.adapter.AdSection;
import ru.pelraro.ui.fragments.adapter.AppwallBannersAdapter;
import ru.pelraro.ui.fragments.mailbox.ItemsLoadedListener;
import ru.pelraro.ui.fragments.mailbox.LoadMyTargetAdsEvent;

public class AllAppsPromoActivity extends AccessActivity implements AdapterView.OnItemClickListener {
    private AppwallBannersAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adman_all_apps);
        ListView listView = (ListView) findViewById(R.id.listView);
        // Starts with an empty list so the view is usable before loading completes.
        adapter = new AppwallBannersAdapter(new ArrayList<NativeAppwallBanner>(), this, getSlot());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("extra_title"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Must run after super.onCreate, which creates the accessor fragment that sendAccessEvent
        // uses.
        loadAds();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NativeAppwallBanner banner = adapter.getBanner(position);
        AppwallManager.getManager(this).handleBannerClick(getSlot(), banner);
        // Redraws the rows so any change the manager made to the clicked banner is shown.
        adapter.notifyDataSetChanged();
    }

    private int getSlot() {
        // A missing "extra_slot" extra yields slot 0.
        return getIntent().getIntExtra("extra_slot", 0);
    }

    private void loadAds() {
        // The cast holds because createAccessorFragment is overridden below to return an
        // AdsFragment, which is also the type restored by tag after recreation.
        sendAccessEvent(new LoadMyTargetAdsEvent((AdsFragment) getAccessorFragment(),
                getSlot()));
    }

    @NonNull
    @Override
    protected AccessActivityFragment createAccessorFragment() {
        return new AdsFragment();
    }

    /**
     * Shows only the first section's highlight banners; an empty section list shows an empty list.
     */
    public static class AdsFragment extends AccessActivityFragment implements ItemsLoadedListener {
        @Override
        public void onItemsLoaded(List<AdSection> adSections) {
            if (adSections.isEmpty()) {
                ((AllAppsPromoActivity) getActivity()).adapter.setItems(new ArrayList<NativeAppwallBanner>());
                return;
            }
            ((AllAppsPromoActivity) getActivity()).adapter.setItems(adSections.get(0).getHighlightBanners());
        }
    }
}
