/*
 * Reading screen for search results, whose mail list fragment comes from the MailboxSearch
 * serialized in the intent under "extra_search"; the header argument is not used.
 */
package ru.pelraro.ui.readmail;

import android.os.Bundle;

import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.fragments.mailbox.AbstractMailItemsFragment;
import ru.pelraro.ui.fragments.mailbox.MailboxSearchFragment;

public class ReadSearchActivity extends ReadActivity {

    @Override
    protected boolean shouldOpenParentActivity() {
        // The parent screen opens only when the base rule allows it and the intent does not mark
        // the launch as coming from search.
        return super.shouldOpenParentActivity() && !isFromSearchActivity();
    }

    private boolean isFromSearchActivity() {
        // A null intent or missing extras count as not coming from search.
        Bundle bundle = getIntent() == null ? null : getIntent().getExtras();
        return bundle != null && bundle.getBoolean("extra_from_search_activity");
    }

    @Override
    protected AbstractMailItemsFragment getViewIntent(HeaderInfo headerInfo) {
        return MailboxSearchFragment.newInstance(getMailboxSearch());
    }

    public MailboxSearch getMailboxSearch() {
        return (MailboxSearch) getIntent().getSerializableExtra("extra_search");
    }
}
