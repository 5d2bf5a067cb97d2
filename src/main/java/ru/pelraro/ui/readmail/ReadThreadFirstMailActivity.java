/*
 * Thread reading screen that selects the first mail once the header list first becomes non-empty,
 * and turns off swiping between mails in the pager.
 */
package ru.pelraro.ui.readmail;

import ru.pelraro.logic.header.HeaderInfoFactory;
import ru.pelraro.ui.ReadThreadMailsActivity;
import ru.pelraro.ui.fragments.view.ScrollableViewPager;

public class ReadThreadFirstMailActivity extends ReadThreadMailsActivity {

    private boolean firstMailOpened = false;

    @Override
    protected void onHeaderListChanged() {
        checkAdapterInitialized();

        // The flag makes the jump happen only on the first non-empty list, so later list changes
        // keep whatever header is current.
        if (!firstMailOpened && getPagerAdapter().getHeadersCount() > 0) {
            firstMailOpened = true;
            setCurrentHeader(getPagerAdapter().getHeaderAt(0));
        }

        super.onHeaderListChanged();
    }

    @Override
    protected void configureViewPager(ScrollableViewPager threadsPager) {
        super.configureViewPager(threadsPager);
        threadsPager.disableScroll();
    }
}
