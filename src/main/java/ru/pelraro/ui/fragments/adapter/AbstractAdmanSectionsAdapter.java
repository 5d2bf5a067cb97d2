/*
 * Flattens a list of ad sections into list rows, where each section gives a header row, its
 * visible banners and, when it has highlight banners, a footer row. getCount, getItem and
 * getItemViewType all walk the sections in order and subtract each section's row count from the
 * position, which yields the section and the row index inside it. Subclasses build the three kinds
 * of row view and may hide banners through isBannerVisible. getView reports each banner id the
 * first time it is bound, through onBannerShown, and clearShownIds resets that record.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.appwall.AppwallManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "AbstractAdmanSectionsAdapter")
public abstract class AbstractAdmanSectionsAdapter extends BaseAdapter {

	private final static Log LOG = Log.getLog(AbstractAdmanSectionsAdapter.class);

	/**
	 * Row counts are recomputed from this list on every call and nothing is cached, so replacing
	 * it only needs the notify in setSections.
	 */
	private List<AdSection> sections;

	private final Context context;

	/**
	 * Ids already reported through onBannerShown; contains is a linear scan over this list.
	 */
	private List<String> shownIds = new ArrayList<>();

	protected Context getContext() {
		return context;
	}

	public AbstractAdmanSectionsAdapter(List<AdSection> sections, Context context) {
		this.sections = sections;
		this.context = context;
	}

	public void setSections(List<AdSection> sections) {
		this.sections = sections;
		// Without this notify the list would keep the old row count and positions.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int c = 0;
		for (AdSection section : sections) {
			c += countSectionItems(section);
		}
		return c;
	}

	// Visible banners plus an optional footer; a non-empty section also gets a header row
	private int countSectionItems(AdSection s) {
		int c = 0;
		for (NativeAppwallBanner b : s.getBanners()) {
			if (isBannerVisible(b)) {
				c++;
			}
		}
		// hasSectionEntries is overridable, so a subclass can suppress the footer even when
		// highlight banners exist.
		if (s.hasHighlightBanners() && hasSectionEntries(s)) {
			c++;
		}
		// The header is added only when some other row exists, so a section with no visible
		// banners and no footer gives zero rows and is skipped.
		if (c > 0) {
			c++;
		}
		return c;
	}

	@Override
	public Object getItem(int i) {
		int p = 0;
		for (AdSection sec : sections) {
			// Example: with sections of 5 and 3 rows, position 6 passes the first section (p
			// becomes 5) and gives relative 1, the first banner of the second section.
			int relative = i - p;
			if (relative < countSectionItems(sec)) {
				if (relative == 0) {
					return sec;
				}
				// Header and footer rows both return the section itself, so callers tell them
				// apart through getItemViewType.
				if (isSectionFooter(sec, relative)) {
					return sec;
				}
				// Subtracting 1 skips the header row, so banner index 0 is relative row 1.
				return getBannerForPosition(sec, relative - 1);
			}
			p += countSectionItems(sec);
		}
		return null;
	}

	/**
	 * Here i counts visible banners only, so hidden ones are skipped when matching; an index past
	 * the last visible banner throws.
	 */
	private AppwallBannerItem getBannerForPosition(AdSection sec, int i) {
		int count = 0;
		for (int j = 0; j < sec.getBanners().size(); j++) {
			if (isBannerVisible(sec.getBanners().get(j))) {
				if (count == i) {
					return new AppwallBannerItem(sec.getBanners().get(j), sec.getSectionId());
				}
				count++;
			}
		}
		throw new IllegalArgumentException("index = "+i+", section = "+sec);
	}

	private boolean isSectionFooter(AdSection sec, int relative) {
		// The footer is always the last row of its section, and only when the section has
		// highlight banners.
		return relative == countSectionItems(sec) - 1 && hasSectionEntries(sec) && sec.hasHighlightBanners();
	}

	/**
	 * These stay within 0 to 2 because getViewTypeCount reports 3.
	 */
	private static final int TYPE_SECTION_HEADER = 0;
	private static final int TYPE_BANNER = 1;
	private static final int TYPE_SECTION_FOOTER = 2;

	@Override
	public int getItemViewType(int position) {
		int p = 0;
		for (AdSection sec : sections) {
			int relative = position - p;
			if (relative < countSectionItems(sec)) {
				if (relative == 0) {
					return TYPE_SECTION_HEADER;
				}

				if (isSectionFooter(sec, relative)) {
					return TYPE_SECTION_FOOTER;
				}

				return TYPE_BANNER;
			}
			p += countSectionItems(sec);
		}
		// Reached only for a position past the last row of every section.
		return super.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	protected boolean hasSectionEntries(AdSection s) {
		return !s.getHighlightBanners().isEmpty();
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		switch (getItemViewType(i)) {
			case TYPE_SECTION_HEADER:
				return createSectionHeaderView(i, (AdSection) getItem(i), view, viewGroup);

			case TYPE_BANNER: {
				AppwallBannerItem threadRepresentationHelper = (AppwallBannerItem) getItem(i);
				NativeAppwallBanner banner = threadRepresentationHelper.banner;
				// Each banner id is reported once, even when its row is bound again, until
				// clearShownIds empties the list.
				if(!shownIds.contains(banner.getId())) {
					shownIds.add(banner.getId());
					onBannerShown(threadRepresentationHelper);
				}
				return createBannerView(i, banner, view, viewGroup);
				}

			case TYPE_SECTION_FOOTER:
				return createSectionFooterView(i, (AdSection) getItem(i), view, viewGroup);

		}
		return null;
	}

	/**
	 * By default this hands the item's slot and banner to the AppwallManager for the adapter's
	 * context.
	 */
	protected void onBannerShown(AppwallBannerItem threadRepresentationHelper) {
		AppwallManager.getManager(getContext()).handleBannerShow(threadRepresentationHelper.getSlot(), threadRepresentationHelper.getBanner());
	}

	public void clearShownIds() {
		shownIds.clear();
	}


	protected abstract View createSectionFooterView(int i, AdSection adSection, View view, ViewGroup viewGroup);

	protected abstract View createBannerView(int i, NativeAppwallBanner banner, View view, ViewGroup viewGroup);

	protected abstract View createSectionHeaderView(int i, AdSection adSection, View view, ViewGroup viewGroup);

	/**
	 * Every count and lookup goes through this check, so an override changes row counts and
	 * positions consistently.
	 */
	protected boolean isBannerVisible(NativeAppwallBanner b) {
		return true;
	}

}
