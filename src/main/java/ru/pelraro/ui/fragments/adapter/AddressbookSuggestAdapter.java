/*
 * Email autocomplete list that shows a contacts-permission suggestion section above the address
 * book suggestions, built by create only when the prompt should be offered; otherwise create
 * returns a plain AddressbookAutoCompleteAdapter. Email additions and removals and the filter
 * delegate to the address book adapter. The filter wraps the address book filter so the reported
 * result count includes the permission section, and on publish it pushes the typed text into the
 * permission section. Rendering position 0 marks the plate as shown once.
 */
package ru.pelraro.ui.fragments.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import ru.pelraro.logic.addressbook.AddressbookAutoCompleteAdapter;
import ru.pelraro.logic.addressbook.EmailTarget;
import ru.pelraro.logic.addressbook.PermissionAdapter;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.ui.fragments.PlateShowCounter;

public class AddressbookSuggestAdapter extends CompositeListAdapter implements EmailTarget {

    private final AddressbookAutoCompleteAdapter adapter;
    private final PermissionAdapter suggestSource;
    private final PlateShowCounter helper;

    private AddressbookSuggestAdapter(Activity activity, PlateShowCounter plateShowCounter, String email) {
        super(activity);
        adapter = new AddressbookAutoCompleteAdapter(activity);
        suggestSource = new PermissionAdapter(email);
        helper = plateShowCounter;
        // The permission section is added first, so it sits above the address book rows.
        addSection(new AdapterSection(suggestSource));
        addSection(new AdapterSection(adapter));
    }

    @Override
    protected View createHeaderView(String title, int type, View convertView, ViewGroup parent) {
        // Returns null for every section, so no header view is built for either section.
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Position 0 is the first permission row; isShownReported keeps markShown from running on
        // every redraw.
        if (position == 0 && !helper.isShownReported()) {
            helper.markShown();
        }
        return super.getView(position, convertView, parent);
    }

    @Override
    public void addEmail(String email) {
        adapter.addEmail(email);
    }

    @Override
    public void removeEmail(String email) {
        adapter.removeEmail(email);
    }

    @Override
    public Filter getFilter() {
        // A new wrapper is made on each call around a filter obtained from the address book
        // adapter.
        return new AddressbookFilter(adapter.obtainFilter());
    }

    static EmailTarget create(Activity activity, PlateShowCounter plateShowCounter, String email, ContactPermissionChecker checker) {
        // Both the launch criteria and the checker must agree; if either says no, the plain
        // address book adapter is returned and no permission row appears.
        if (plateShowCounter.isLaunchCriteriaMet() &&
                checker.shouldRequest(activity)) {
            return new AddressbookSuggestAdapter(activity, plateShowCounter, email);
        } else {
            return new AddressbookAutoCompleteAdapter(activity);
        }

    }

    public static EmailTarget create(Activity activity, PlateShowCounter plateShowCounter, String email) {
        // Builds a READ_CONTACTS checker from the application context of the activity.
        return create(activity, plateShowCounter, email, new ContactPermissionChecker(activity.getApplicationContext(), Permission.READ_CONTACTS));
    }

    private class AddressbookFilter extends Filter {

        private final AddressbookAutoCompleteAdapter.SuggestionFilter baseFilter;

        private AddressbookFilter(AddressbookAutoCompleteAdapter.SuggestionFilter baseFilter) {
            this.baseFilter = baseFilter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Count combines both sections: 3 address book matches and 1 permission row give 4.
            // The base results travel inside values so publishResults can unwrap them.
            FilterResults baseResults = baseFilter.performFiltering(constraint);
            return new FilterResultsWrapper(baseResults, suggestSource.getCount());
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // A null constraint becomes an empty email for the permission section.
            suggestSource.setEmail(constraint == null ? "" : constraint.toString());

            // Results must come from this class's performFiltering, or the cast fails.
            FilterResultsWrapper wrappedResults = ((FilterResultsWrapper) results);
            baseFilter.publishResults(constraint, wrappedResults.getResults());
        }

        private class FilterResultsWrapper extends FilterResults {

            private FilterResultsWrapper(FilterResults baseResults, int suggestsCount) {
                count = baseResults.count + suggestsCount;
                values = baseResults;
            }

            public FilterResults getResults() {
                return (FilterResults) values;
            }
        }
    }
}
