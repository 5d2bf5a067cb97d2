/*
 * Spinner adapter that lists the mail-list filters for a folder and keeps track of the selected
 * one. The filter list is built once in the constructor from Filter.values(), leaving out
 * WITH_ATTACHMENTS unless the main profile passes the HTTP_ACCOUNT feature check. Row and
 * drop-down views are created by each Filter, with the current folder for rows. Changing the
 * selection refreshes the views and logs an analytics event, and getMaxFilterWidth measures the
 * filters so the widest can be used.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.support.annotation.Keep;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.FeatureRule;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.fragments.mailbox.Filter;
import ru.pelraro.utils.Locator;

public class MailListFiltersAdapter extends BaseAdapter implements SpinnerAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Fixed at construction; every position used by this adapter is an index into this list.
     */
    private final ArrayList<Filter> filters;
    private MailBoxFolder folder;
    /**
     * Starts at the first filter; getCurrentFilter indexes the list with it.
     */
    private int selectedPosition = 0;

    public MailListFiltersAdapter(Context context, MailBoxFolder folder) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.folder = folder;
        filters = loadFilters(context);
    }

    private ArrayList<Filter> loadFilters(Context context) {
        ArrayList<Filter> filterList = new ArrayList<>();
        boolean attachmentsAccess = Locator.from(context)
                .locate(CommonDataManager.class).getMainProfile()
                .check(FeatureRule.HTTP_ACCOUNT);
        // The attachments filter is only offered when access is granted
        for (Filter filter : Filter.values()) {
            if (filter != Filter.WITH_ATTACHMENTS || attachmentsAccess) {
                filterList.add(filter);
            }
        }
        return filterList;
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public Object getItem(int i) {
        return getFilter(i);
    }

    public Filter getFilter(int position) {
        return filters.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Each filter builds its own row for the current folder; the recycled view argument is not
        // passed on.
        return filters.get(i).getView(context, inflater, viewGroup, folder);
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        Filter filter = getFilter(i);
        // The drop-down row is marked selected when its filter equals the current filter.
        return filter.getDropDownView(inflater, filter.equals(getCurrentFilter()), view, viewGroup);
    }

    public void setSelectedPosition(int i) {
        // Selecting the position that is already selected does nothing, so no refresh and no
        // analytics event.
        if (selectedPosition != i) {
            selectedPosition = i;
            notifyFilterChanged();
        }
    }

    @Analytics
    private void notifyFilterChanged() {
        notifyDataSetChanged();
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("SelectFilter"));
        // The filter is logged in its string form.
        params.put("Filter", String.valueOf(getCurrentFilter()));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("MessageList_Action", params);
        }
    }

    public Context getContext() {
        return context;
    }

    @Keep
    public Filter getCurrentFilter() {
        return filters.get(selectedPosition);
    }

    public MailBoxFolder getFolder() {
        return folder;
    }

    public void setFolder(MailBoxFolder folder) {
        this.folder = folder;
        // The rows are rebuilt with the new folder.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public int getMaxFilterWidth() {
        int width = 0;
        for (Filter filter : filters) {
            // Takes the wider of each filter's normal and selected drop-down form; widths 120/130
            // and 90/100 give 130, and an empty list gives 0.
            width = Math.max(Math.max(width, measureFilterWidth(filter, false)), measureFilterWidth(filter, true));
        }
        return width;
    }

    public int measureFilterWidth(Filter filter, boolean dropDown) {
        // Built with no recycled view and no parent, so list layout params are set before
        // measuring.
        View view = filter.getDropDownView(inflater, dropDown, null, null);
        // An UNSPECIFIED spec lets the view report its natural width.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        view.measure(spec, spec);
        return view.getMeasuredWidth();
    }
}
