/*
 * A ListView adapter over its own copy of a slot's appwall banners. It binds each banner to a
 * recycled row with a title, an optional description and an icon. The first time a banner id is
 * bound, the adapter reports it to AppwallManager.handleBannerShow for its slot. The reported ids
 * live for as long as the adapter does, setItems included.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.mail.R;
import com.my.target.common.models.ImageData;
import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.appwall.AppwallManager;

/**
 * List of all promoted apps of one appwall slot; each row is reported shown once.
 */
public class AppwallBannersAdapter extends BaseAdapter {

    private final List<NativeAppwallBanner> banners;
    private final Context context;
    private final int slot;
    /**
     * Ids already reported as shown; never cleared.
     */
    private final List<String> shownIds = new ArrayList<>();

    public AppwallBannersAdapter(List<NativeAppwallBanner> banners, Context context, int slot) {
        // A copy, so later changes to the caller's list do not reach the adapter.
        this.banners = new ArrayList<>(banners);
        this.context = context;
        this.slot = slot;
    }

    public void setItems(List<NativeAppwallBanner> items) {
        banners.clear();
        // shownIds is kept, so a banner that comes back after setItems is not reported again.
        banners.addAll(items);
        notifyDataSetChanged();
    }

    public NativeAppwallBanner getBanner(int position) {
        return banners.get(position);
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public Object getItem(int position) {
        return getBanner(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not follow a banner when setItems reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as it is; every field is set below, so no value from its
        // previous banner remains.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.folder_list_banner_item, parent, false);
        }
        NativeAppwallBanner banner = getBanner(position);
        ((TextView) view.findViewById(R.id.text)).setText(banner.getTitle());
        TextView description = (TextView) view.findViewById(R.id.description);
        // The description is hidden when it is null or empty; the text is still set, so a recycled
        // row never keeps an old description.
        description.setVisibility(TextUtils.isEmpty(banner.getDescription()) ? View.GONE : View.VISIBLE);
        description.setText(banner.getDescription());
        ImageView icon = (ImageView) view.findViewById(R.id.left_icon);
        ImageData iconData = banner.getIcon();
        // Falls back to the placeholder whenever there is no icon or its bitmap has not been
        // loaded.
        if (iconData != null && iconData.getBitmap() != null) {
            icon.setImageBitmap(iconData.getBitmap());
        } else {
            icon.setImageResource(R.drawable.ic_adman_folders_placeholder);
        }
        // Rebinding the same banner, for example while scrolling, does not report it twice.
        if (!shownIds.contains(banner.getId())) {
            shownIds.add(banner.getId());
            AppwallManager.getManager(context).handleBannerShow(slot, banner);
        }
        return view;
    }
}
