package ru.pelraro.ui.fragments.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.mail.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.config.translation.TextViewUtils;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.ui.BackgroundImageLoader;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.CustomToolbar;
import ru.pelraro.ui.fragments.utils.CompositeAdapter;
import ru.pelraro.ui.fragments.utils.FinishOnClickListener;
import ru.pelraro.ui.fragments.utils.LinkListAdapter;
import ru.pelraro.ui.fragments.utils.SingleItemAdapter;
import ru.pelraro.ui.fragments.view.VerticalParallaxHeaderView;
import ru.pelraro.ui.fragments.view.VerticalRecyclerView;
import ru.pelraro.util.NetworkUtils;
import ru.pelraro.util.NielsenOptOutProvider;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.safeutils.PackageSafeUtils;

public class AboutActivity extends BaseMailActivity {

    private CustomToolbar toolbar;
    private View toolbarShadow;
    /**
     * Assigned by createHeaderItem while the list adapter is built; read by ParallaxScrollListener
     * for its height and parallax view.
     */
    private HeaderItem headerItem;

    @Analytics
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        toolbarShadow = findViewById(R.id.toolbar_shadow);
        toolbar = (CustomToolbar) findViewById(R.id.toolbar);
        // The navigation button finishes the activity.
        toolbar.setNavigationOnClickListener(new FinishOnClickListener(this));
        toolbar.setTitle(R.string.mapp_set_other_about);

        TextView copyright = (TextView) findViewById(R.id.copyright);
        if (copyright != null) {
            copyright.setText(getCopyright());
        }
        final VerticalRecyclerView legalList = (VerticalRecyclerView) findViewById(R.id.legal_information);
        // The header must be the first section: the scroll listener reads its height from
        // headerItem, which createHeaderItem sets while this adapter is built.
        legalList.setAdapter(createListAdapter());
        // The constructor already applies the current offset, so the toolbar alpha is right before
        // any scroll.
        ParallaxScrollListener listener = new ParallaxScrollListener(legalList);
        legalList.setOnScrollListener(listener);

        Map<String, String> params = new LinkedHashMap<>();
        // The event is logged with an empty parameter map, and only when this instance does not
        // implement AnalyticsContext.
        if (!((Object) this instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(this).logEvent("Settings_About_View", params);
        }
    }

    private CompositeAdapter createListAdapter() {
        CompositeAdapter adapter = new CompositeAdapter();
        // Adding the header first places it at position 0, which the scroll offset and the alpha
        // fade rely on.
        adapter.addAdapter(createHeaderItem());
        adapter.addAdapter(createLegalLinksAdapter());
        adapter.addAdapter(new AcknowledgementsItem());
        return adapter;
    }

    private HeaderItem createHeaderItem() {
        headerItem = new HeaderItem();
        return headerItem;
    }

    private LinkListAdapter createLegalLinksAdapter() {
        // Titles and URLs are read as pairs from the two parallel resource arrays.
        List<LinkListAdapter.LinkItem> items = LinkListAdapter.loadLinks(this, R.array.legal_information_keys, R.array.legal_information_values);

        items = filterLegalLinks(items);

        Locator locator = Locator.from(this);
        String nielsenOptOutLink = locator.locate(NielsenOptOutProvider.class).getOptOutUrl();
        // TextUtils.isEmpty covers both null and empty, so the link is added only when a URL is
        // configured.
        if (!TextUtils.isEmpty(nielsenOptOutLink)) {
            // Appended after filtering, so it is never replaced by the title matching.
            items.add(new LinkListAdapter.LinkItem(getString(R.string.nielsen_optout), Uri.parse(nielsenOptOutLink)));
        }
        int listItemHeight = getResources().getDimensionPixelSize(R.dimen.list_item_height);
        return new LinkListAdapter(items, R.layout.about_list_item, listItemHeight);
    }

    private List<LinkListAdapter.LinkItem> filterLegalLinks(List<LinkListAdapter.LinkItem> legalLinks) {
        Configuration configuration = ConfigurationProvider.getProvider(getHostContext()).getConfiguration();
        // The domestic agreement URL is used if any one of the four network, operator, SIM or
        // locale checks passes.
        String userAgreement = NetworkUtils.isDomesticNetwork() || NetworkUtils.isDomesticOperator()
                || NetworkUtils.isDomesticSimCountry() || NetworkUtils.isDomesticLocale()
                ? configuration.getDomesticUserAgreementUrl()
                : configuration.getAgreementUrl();
        String privacyNotice = configuration.getPrivacyPolicyUrl();
        List<LinkListAdapter.LinkItem> items = new ArrayList<>();
        String userAgreementKey = getString(R.string.key_user_agreement);
        String privacyPolicyKey = getString(R.string.legal_information_keys_privacy_policy);
        // Builds a new list in the same order, replacing links whose titles equal the resource
        // keys.
        for (LinkListAdapter.LinkItem link : legalLinks) {
            // With an empty agreement URL, the original resource link is kept instead.
            if (!userAgreement.isEmpty() && TextUtils.equals(link.getTitle(), userAgreementKey)) {
                items.add(LinkListAdapter.createLink(userAgreementKey, userAgreement));
            } else if (TextUtils.equals(link.getTitle(), privacyPolicyKey)) {
                items.add(LinkListAdapter.createLink(privacyPolicyKey, privacyNotice));
            } else {
                items.add(link);
            }
        }
        return items;
    }

    @SuppressLint("StringFormatMatches")
    public String getCopyright() {
        int year = new GregorianCalendar().get(Calendar.YEAR);
        return getString(R.string.copyright, year, getString(R.string.copyright_app_name));
    }

    public String getVersionText() {
        // Combines the version name with the formatted build date that isErrorPush returns.
        return getString(R.string.mapp_vers, getVersionName(), isErrorPush());
    }

    public String getVersionName() {
        // withDefault(null) turns a failed lookup into null, which makes the version name "".
        PackageInfo info = PackageSafeUtils.from(this).getPackageInfo(getPackageName(), 0).withDefault(null).execute();
        return info != null ? info.versionName : "";
    }

    private String isErrorPush() {
        String date;
        try {
            // build_date is expected as day.month.year with dots. It is reformatted to the
            // device's date style with the year, and the raw string is shown when it fails to
            // parse.
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            Date build = sdf.parse(getString(R.string.build_date));
            date = DateUtils.formatDateTime(this, build.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        } catch (ParseException e) {
            date = getString(R.string.build_date);
        }
        return date;
    }

    private class AcknowledgementsItem extends SingleItemAdapter {
        /**
         * Read through the outer activity's resources when the section is created.
         */
        private final int itemHeight = getResources().getDimensionPixelSize(R.dimen.list_item_height);

        @Override
        protected View createItemView(ViewGroup parent) {
            TextView textView = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.about_list_item, parent, false);
            TextViewUtils.setTextFromResource(textView, R.string.acknowlegements);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(AboutActivity.this, AcknowledgementsActivity.class).setPackage(getPackageName()));
                }
            });
            return textView;
        }

        /**
         * The section's view type is its height in pixels.
         */
        @Override
        public int getSectionViewType(int index) {
            return itemHeight;
        }
    }

    private class HeaderItem extends SingleItemAdapter {
        private final int headerHeight = getResources().getDimensionPixelSize(R.dimen.about_header_height);
        private VerticalParallaxHeaderView parallaxArea;

        @Override
        protected View createItemView(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.about_header, parent, false);
            // Kept so ParallaxScrollListener can move it; null before creation and after
            // recycling.
            parallaxArea = (VerticalParallaxHeaderView) view.findViewById(R.id.parallax_area);
            ((TextView) view.findViewById(R.id.version)).setText(getVersionText());
            ImageView pictureBackgroundView = (ImageView) view.findViewById(R.id.picture_background);
            BackgroundImageLoader.create(AboutActivity.this, pictureBackgroundView, R.color.main_background_color).load();
            return view;
        }

        @Override
        public int getSectionViewType(int index) {
            // applyHeaderAlpha reads this height through getSectionViewType(0).
            return headerHeight;
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            // Clearing it stops the listener from moving a view that is no longer shown;
            // updateHeaderParallax checks for null.
            parallaxArea = null;
        }

        public VerticalParallaxHeaderView getParallaxArea() {
            return parallaxArea;
        }
    }

    private class ParallaxScrollListener extends RecyclerView.OnScrollListener {

        public ParallaxScrollListener(final VerticalRecyclerView legalList) {
            // This offset may be read before the first layout, so it is applied once more below
            // after layout.
            applyScrollOffset(legalList.getScrollOffset());
            legalList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The listener removes itself first, so the layout pass re-applies the offset
                    // only once.
                    v.removeOnLayoutChangeListener(this);
                    applyScrollOffset(legalList.getScrollOffset());
                }
            });

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The cast limits this listener to VerticalRecyclerView lists.
            applyScrollOffset(((VerticalRecyclerView) recyclerView).getScrollOffset());
        }

        private void applyScrollOffset(int offset) {
            updateHeaderParallax(offset);
            applyHeaderAlpha(offset);
        }

        // Toolbar fades in as the list scrolls over the header height
        private void applyHeaderAlpha(float firstVisibleItemTop) {
            // The offset is a float, so the division keeps fractions: with a 300px header, an
            // offset of 150 gives alpha 0.5, and 300 or more stays at 1.
            float alpha = Math.min(1f, firstVisibleItemTop / headerItem.getSectionViewType(0));
            toolbar.setBackgroundAlpha(alpha);
            toolbar.setTitleAlpha(alpha);
            toolbarShadow.setAlpha(alpha);
        }

        private void updateHeaderParallax(int offset) {
            // Skipped while the header view is not created or has been recycled.
            if (headerItem.getParallaxArea() != null) {
                headerItem.getParallaxArea().setParallaxOffset(offset);
            }
        }
    }
}
