/*
 * Shows the acknowledgements screen under a toolbar whose navigation button finishes the activity.
 * A RecyclerView is fed by a CompositeAdapter that stacks three sections: a header, a list of
 * links loaded from resource arrays, and an ad-choices entry. Tapping the ad-choices entry opens
 * its page in a browser tab through ChromeTabsLauncher.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.logic.chrometabs.ChromeTabsLauncher;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.fragments.utils.CompositeAdapter;
import ru.pelraro.ui.fragments.utils.FinishOnClickListener;
import ru.pelraro.ui.fragments.utils.LinkListAdapter;
import ru.pelraro.ui.fragments.utils.SingleItemAdapter;

public class AcknowledgementsActivity extends BaseMailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acknowlegements);
        RecyclerView recyclerViewList = (RecyclerView) findViewById(R.id.acknowledgements_list);
        recyclerViewList.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewList.setAdapter(createAdapter());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.acknowlegements);
        toolbar.setNavigationOnClickListener(new FinishOnClickListener(this));
    }

    /**
     * Sections appear in the order they are added: header first, then the link list, then the
     * ad-choices entry.
     */
    private RecyclerView.Adapter createAdapter() {
        CompositeAdapter adapter = new CompositeAdapter();
        adapter.addAdapter(new AcknowledgementsHeaderItem());
        adapter.addAdapter(createAcknowledgementsList());
        adapter.addAdapter(createFacebookAdChoicesItem());
        return adapter;
    }

    private AdChoicesItem createFacebookAdChoicesItem() {
        String facebookAcknowledgementsText = getContext().getString(R.string.facebook_ad_choices_acknowlegement);
        return new AdChoicesItem(facebookAcknowledgementsText, new AdChoicesLinkAction());
    }

    private LinkListAdapter createAcknowledgementsList() {
        // Builds the link items from the keys array and the values array resources.
        List< LinkListAdapter.LinkItem> items = LinkListAdapter.loadLinks(this, R.array.acknowledgements_keys, R.array.acknowledgements_values);
        return new LinkListAdapter(items, R.layout.about_list_item, 0);
    }

    /**
     * Inner class, not static, so it can pass the enclosing activity to open the page.
     */
    private class AdChoicesLinkAction implements AdChoicesItem.Action {

        @Override
        public void onClick() {
            ChromeTabsLauncher.forUrl("https://m.facebook.com/ads/ad_choices").open(AcknowledgementsActivity.this);
        }
    }

    /**
     * Header section with one row. Its text fills the title format string with the app-name
     * string.
     */
    private static class AcknowledgementsHeaderItem extends SingleItemAdapter {
        @Override
        protected View createItemView(ViewGroup parent) {
            Context context = parent.getContext();
            TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.acknowlegements_header, parent, false);
            view.setText(context.getString(R.string.acknowlegements_title, context.getString(R.string.acknowlegements_title_app_name)));
            return view;
        }

        /**
         * Returns the same view type, 0, for every position, since the section has only one row.
         */
        @Override
        public int getSectionViewType(int position) {
            return 0;
        }
    }
}
