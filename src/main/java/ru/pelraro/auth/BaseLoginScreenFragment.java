/*
 * Fills an AutoCompleteTextView login field with address suggestions. Each edit of a name without
 * '@' builds a DomainListProvider through the subclass, and a DomainsTask loads its list off the
 * main thread. onPostExecute then replaces the adapter's items and opens the dropdown. Starting a
 * task cancels the previous one and onDestroyView cancels the last, so only the newest list can
 * arrive. Picking a suggestion fills the field and moves focus to the password.
 */
package ru.pelraro.auth;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A login screen whose login field suggests whole addresses: for a name typed without a domain,
 * the name at each domain that a DomainListProvider gives.
 */
public abstract class BaseLoginScreenFragment extends LoginScreenFragment {

    /**
     * The suggestions for a typed name: how many to show at most, and the addresses.
     */
    public interface DomainListProvider {
        /**
         * first caps how many items are shown and may be null for no cap; second must not be null
         * in a returned pair, because onPostExecute reads its size.
         */
        Pair<Integer, List<String>> loadDomains();
    }

    protected ArrayAdapter<String> domainsAdapter;
    private AutoCompleteTextView mSuggestView;
    /**
     * The newest suggestion load, replaced on every qualifying edit.
     */
    private DomainsTask mDomainsTask;

    /**
     * Called on the main thread for each qualifying edit, with the trimmed text and the
     * application context rather than the fragment's.
     */
    protected abstract DomainListProvider createDomainListProvider(String potentialLogin, Context context);

    /**
     * Lets the login field suggest addresses while a name without a domain is typed.
     */
    protected void bindDomainSuggestions(AutoCompleteTextView loginView) {
        mSuggestView = loginView;
        domainsAdapter = new ArrayAdapter<>(loginView.getContext(), android.R.layout.simple_dropdown_item_1line,
                new ArrayList<String>());
        loginView.setAdapter(domainsAdapter);
        // A threshold of 1 lets the dropdown open from the first typed character.
        loginView.setThreshold(1);
        loginView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onDomainSelected(position);
            }
        });
        loginView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                // Empty text and text already holding a domain start no load, so the last list
                // stays; a detached fragment has no context and is skipped.
                if (!text.isEmpty() && !text.contains("@") && getContext() != null) {
                    loadSuggestions(createDomainListProvider(text, getContext().getApplicationContext()));
                }
            }
        });
    }

    private void loadSuggestions(DomainListProvider provider) {
        if (mDomainsTask != null) {
            // cancel(false) does not interrupt a running load, but AsyncTask then skips
            // onPostExecute, so a stale list never overwrites a newer one.
            mDomainsTask.cancel(false);
        }
        mDomainsTask = new DomainsTask(provider);
        mDomainsTask.execute();
    }

    /**
     * The user picked a suggestion: it becomes the login and the password is next.
     */
    protected void onDomainSelected(int position) {
        String login = domainsAdapter.getItem(position);
        if (mSuggestView != null && login != null) {
            mSuggestView.setText(login);
            // Puts the caret at the end of the chosen address.
            mSuggestView.setSelection(login.length());
        }
        focusPasswordAndShowKeyboard();
    }

    protected void focusPasswordAndShowKeyboard() {
        focusView(getPasswordEdit());
    }

    @Override
    public void onDestroyView() {
        // Keeps a pending result from reaching views that are being torn down.
        if (mDomainsTask != null) {
            mDomainsTask.cancel(false);
        }
        super.onDestroyView();
    }

    private class DomainsTask extends AsyncTask<Void, Void, Pair<Integer, List<String>>> {
        private final DomainListProvider mProvider;

        DomainsTask(DomainListProvider provider) {
            mProvider = provider;
        }

        @Override
        protected Pair<Integer, List<String>> doInBackground(Void... voids) {
            return mProvider.loadDomains();
        }

        @Override
        protected void onPostExecute(Pair<Integer, List<String>> result) {
            // A null result, a fragment no longer added, or no bound field drops the result.
            if (result == null || !isAdded() || domainsAdapter == null) {
                return;
            }
            List<String> items = result.second;
            // Example: first = 3 with 5 addresses shows the first 3, first = 10 shows all 5, and a
            // null first shows all.
            int max = result.first == null ? items.size() : Math.min(result.first, items.size());
            domainsAdapter.clear();
            domainsAdapter.addAll(items.subList(0, max));
            domainsAdapter.notifyDataSetChanged();
            // The dropdown opens only while the field still has focus and there is something to
            // show.
            if (mSuggestView != null && mSuggestView.hasFocus() && max > 0) {
                mSuggestView.showDropDown();
            }
        }
    }
}
