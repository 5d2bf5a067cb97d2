/*
 * Renders an app-wall list of ad sections: section headers with a title and an optional highlight
 * label, one row per NativeAppwallBanner, and a section footer reading "more". The abstract
 * sections adapter calls the three create methods with a view that may be recycled. Each method
 * inflates a layout only when no view is given, then finds the child views through a small holder
 * class and fills them. Banner rows also log an analytics view event each time they are bound.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.mail.R;
import com.my.target.common.models.ImageData;
import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;

public class AdListAdapter extends AbstractAdmanSectionsAdapter {

    private final LayoutInflater inflater;

    public AdListAdapter(Context context) {
        this(context, new ArrayList<AdSection>());
    }

    public AdListAdapter(Context context, List<AdSection> sections) {
        super(sections, context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected View createSectionHeaderView(int position, AdSection section, View returnedView, ViewGroup parent) {

        // Inflates only when no recycled view is supplied. The no-op click listener makes the
        // header clickable, so the header view consumes taps on it instead of passing them to the
        // list's item click handling.
        if (returnedView == null) {
            returnedView = inflater.inflate(R.layout.folder_list_section_item, parent, false);
            returnedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        SectionHolder sectionHolder = getSectionHolder(returnedView);

        sectionHolder.title.setText(section.getName());
        // The right label shows only when at least one banner in the section is both
        // item-highlighted and marked as requiring a category highlight. GONE also removes the
        // label's space.
        sectionHolder.rightLabel.setVisibility(section.hasHighlight() ? View.VISIBLE : View.GONE);

        return returnedView;
    }

    /**
     * Builds a fresh holder from the title and label child views when the view carries no tag;
     * otherwise casts the tag to a holder and reuses it.
     */
    private SectionHolder getSectionHolder(View returnedView) {
        Object tag = returnedView.getTag();
        SectionHolder sectionHolder;
        if (tag == null) {
            sectionHolder = new SectionHolder();
            sectionHolder.title = ((TextView) returnedView.findViewById(R.id.text));
            sectionHolder.rightLabel = returnedView.findViewById(R.id.section_right_label);
        } else {
            sectionHolder = (SectionHolder) tag;
        }
        return sectionHolder;
    }

    @Override
    @Analytics
    protected View createBannerView(int position, NativeAppwallBanner banner, View view, ViewGroup parent) {
        if (view == null) {
            // Inflates only when there is no recycled row to reuse.
            view = inflater.inflate(R.layout.folder_list_banner_item, null);

        }
        BannerHolder holder = getBannerHolder(view);

        holder.title.setText(banner.getTitle());
        // A null or empty description hides the text view. The text is still set, so a recycled
        // row never keeps an older banner's description.
        holder.description.setVisibility(TextUtils.isEmpty(banner.getDescription()) ? View.GONE : View.VISIBLE);
        holder.description.setText(banner.getDescription());

        setIconImage(holder.icon, banner.getIcon());

        // The highlight marker and the cross-notification icon exclude each other: a highlighted
        // banner that has a cross icon shows only the cross icon. INVISIBLE keeps their space, so
        // the row layout stays the same size.
        holder.highlightIcon.setVisibility(banner.isItemHighlight() && (banner.getCrossNotifIcon() == null) ? View.VISIBLE : View.INVISIBLE);

        holder.crossPromoIcon.setVisibility(banner.getCrossNotifIcon() == null ? View.INVISIBLE : View.VISIBLE);
        setIconImage(holder.crossPromoIcon, banner.getCrossNotifIcon());

        // Logs FolderList_Action with Action App_View and the adapter position every time this row
        // is bound, including rebinds of recycled rows. The event is skipped when the context
        // implements AnalyticsContext.
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("App_View"));
        params.put("adPosition", String.valueOf(position));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("FolderList_Action", params);
        }
        return view;
    }

    /**
     * Uses the ad's bitmap only when the image data exists and its bitmap is already loaded;
     * otherwise shows the folder placeholder drawable.
     */
    private void setIconImage(ImageView iconView, ImageData imageData) {
        if (imageData != null && imageData.getBitmap() != null) {
            iconView.setImageBitmap(imageData.getBitmap());
        } else {
            iconView.setImageResource(R.drawable.ic_adman_folders_placeholder);
        }
    }

    @Override
    protected View createSectionFooterView(int position, AdSection section, View view, ViewGroup parent) {
        // The footer reuses the banner row layout. It therefore sets its own title and icon, and
        // hides the description and both marker icons that createBannerView may have shown in the
        // same layout.
        if (view == null) {
            view = inflater.inflate(R.layout.folder_list_banner_item, null);
        }
        BannerHolder holder = getBannerHolder(view);

        holder.title.setText(getContext().getString(R.string.more));
        holder.icon.setImageResource(R.drawable.ic_all_apps);
        holder.description.setVisibility(View.GONE);

        holder.highlightIcon.setVisibility(View.INVISIBLE);
        holder.crossPromoIcon.setVisibility(View.INVISIBLE);
        return view;

    }

    /**
     * Same lookup as getSectionHolder: a view without a tag gets a new holder built from its child
     * views, and a tagged view has its tag cast back.
     */
    private BannerHolder getBannerHolder(View view) {
        Object tag = view.getTag();

        BannerHolder holder;
        if (tag == null) {
            holder = new BannerHolder();
            holder.title = ((TextView) view.findViewById(R.id.text));
            holder.icon = ((ImageView) view.findViewById(R.id.left_icon));
            holder.crossPromoIcon = ((ImageView) view.findViewById(R.id.icon_crosspromo));
            holder.highlightIcon = view.findViewById(R.id.icon_highlighted);
            holder.description = ((TextView) view.findViewById(R.id.description));
        } else {
            holder = (BannerHolder) tag;
        }
        return holder;
    }

    /**
     * Cached child views of a banner row or footer row.
     */
    private static class BannerHolder {
        TextView title;
        ImageView icon;
        ImageView crossPromoIcon;
        TextView description;
        View highlightIcon;
    }

    private static class SectionHolder {
        TextView title;
        View rightLabel;
    }
}
