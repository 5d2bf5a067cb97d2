/*
 * Concatenates several child adapters into one list adapter, each section optionally led by a
 * header row that the subclass builds. Every lookup walks the sections in order, skips empty
 * sections entirely (header included) and subtracts each section's row count from the position.
 * View types are offset per section so child types never collide with header type 0; with
 * shareViewTypes all sections instead share the first section's type range. A registered observer
 * is forwarded to every child, including sections added later.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class CompositeListAdapter extends BaseAdapter {
	/**
	 * Header rows always use view type 0; child types start at 1.
	 */
	private static int headerType = 0;

	private boolean shareViewTypes;

	protected List<AdapterSection> sections = new ArrayList<AdapterSection>();
	private DataSetObserver observer;

	private Context context;

	public static class AdapterSection {
		private final boolean hasHeader;

        protected final Adapter adapter;
		private final String header;

		public AdapterSection(String header, Adapter adapter, boolean hasHeader) {
			this.header = header;
			this.adapter = adapter;
			this.hasHeader = hasHeader;
		}

		public AdapterSection(String header, Adapter adapter){
			this(header, adapter, true);
		}

		public AdapterSection(Adapter adapter){
			this("", adapter, false);
		}

		public AdapterSection(Adapter adapter, boolean hasHeader){
			this("", adapter, hasHeader);
		}
	}

	public Context getContext() {
		return context;
	}

	public CompositeListAdapter(Context context){
		this(context, false);
	}

	public CompositeListAdapter(Context context, boolean shareViewTypes) {
		this.context = context;
		this.shareViewTypes = shareViewTypes;
	}

	public void addSection(AdapterSection section) {
		sections.add(section);
		if (observer != null) {
			section.adapter.registerDataSetObserver(observer);
		}
	}

	@Override
	public int getViewTypeCount() {
		// Starts at 1 for the header type.
		int count = 1;
		if (shareViewTypes) {
			if (sections.size() > 0) {
				// In shared mode only the first section's type count is added, so all children map
				// onto one range.
				count += sections.get(0).adapter.getViewTypeCount();
			}
		} else {
			for (AdapterSection section : sections) {
				count += section.adapter.getViewTypeCount();
			}
		}

		return count;
	}

	@Override
	public int getItemViewType(int position) {

		int offset = headerType + 1;
		for (AdapterSection section : sections) {
			int v = section.adapter.getCount();

			// Example, not shared: sections A with 2 types and B with 3 give 6 types, with A on 1
			// to 2 and B on 3 to 5; an empty A still moves the offset, so B keeps 3 to 5.
			if (v == 0) {
				if (!shareViewTypes) {
					offset += section.adapter.getViewTypeCount();
				}
				continue;
			}

			if (position == 0 && section.hasHeader) {
				return headerType;
			}

			if (section.hasHeader) {
				v += 1;
			}

			if (position < v) {
				// The child sees its own position, without the header row.
				return offset + section.adapter
						.getItemViewType(section.hasHeader ? position - 1 : position);
			}

			if (!shareViewTypes) {
				offset += section.adapter.getViewTypeCount();
			}

			position -= v;
		}

		// INVALID_POSITION is -1, returned for a position past every section.
		return AdapterView.INVALID_POSITION;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows cannot be clicked or selected.
		return getItemViewType(position) != headerType;
	}

	@Override
	public int getCount() {
		int c = 0;
		for (AdapterSection section : sections) {
			int count = section.adapter.getCount();
			// An empty section gets no header row, matching how the lookups skip it.
			if (count != 0 && section.hasHeader) {
				count++;
			}
			c += count;
		}
		return c;
	}

	@Override
	public Object getItem(int position) {
		for (AdapterSection s : sections) {
			int count = s.adapter.getCount();
			if (count == 0) {
				continue;
			}
			if (position == 0 && s.hasHeader) {
				// A header row returns the AdapterSection object, not a child item.
				return s;
			}
			if (s.hasHeader) {
				count++;
			}
			if (position < count) {
				return s.adapter.getItem(s.hasHeader ? position - 1 : position);
			}
			position -= count;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
		// Only the most recent observer is remembered, so addSection can register it on new
		// children.
		this.observer = observer;
		for (AdapterSection s : sections) {
			s.adapter.registerDataSetObserver(observer);
		}
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
		// Clearing this stops later sections from being registered, while the loop removes the
		// observer from current children.
		this.observer = null;
		for (AdapterSection s : sections) {
			s.adapter.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int index = 0;

		for (AdapterSection section : sections) {
			int v = section.adapter.getCount();
			if (v == 0) {
				// Empty sections still advance index, so createHeaderView gets the section's place
				// in the full list.
				index++;
				continue;
			}

			if (position == 0 && section.hasHeader) {
                return createHeaderView(section.header, index, convertView, parent);
			}

			if (section.hasHeader) {
				v += 1;
			}

			if (position < v) {
				// convertView goes straight to the child; the per-section view types keep recycled
				// rows within the same child's layouts.
				return section.adapter.getView(section.hasHeader ? position - 1 : position, convertView, parent);
			}

			position -= v;
			index++;
		}
		return null;
	}

    protected abstract View createHeaderView(String header, int index, View convertView, ViewGroup parent);
}
