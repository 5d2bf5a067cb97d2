/*
 * The sidebar's view contract. Because it is an AccessProvider it can run events, and its methods
 * drive the progress, the empty state, the search panel, the ad items and the cloud info.
 * MailboxViewCallbacks works the other way, telling the sidebar fragment what to show.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.support.annotation.Nullable;

import java.util.List;

import ru.pelraro.logic.bonus.BonusManager;
import ru.pelraro.logic.content.AccessProvider;
import ru.pelraro.logic.content.Folder;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.UserMailCloudInfo;
import ru.pelraro.ui.fragments.adapter.AdSection;
import ru.pelraro.ui.fragments.adapter.AppwallBannerItem;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.NavDrawerDataSourceProvider;

/**
 * The presenter of the sidebar with the folders and accounts, as the sidebar fragment and its
 * events see it; it reports back through MailboxViewCallbacks.
 */
public interface MailboxView extends AccessProvider {

    NavDrawerDataSourceProvider getDataSourceProvider();

    void refreshMailList();

    void showProgress();

    void hideProgress();

    void showItemAt(AppwallBannerItem item, int index);

    void showEmptyState();

    void hideEmptyState();

    boolean isSearchActive();

    void showSearchPanel();

    void hideSearchPanel();

    /**
     * Ad sections arrive here in the same list form that ItemsLoadedListener receives.
     */
    void onItemsLoaded(List<AdSection> newItems);

    /**
     * Cloud info may be null both when it arrives here and when it is shown.
     */
    void onCloudInfo(@Nullable UserMailCloudInfo info);

    void showCloudInfo(@Nullable UserMailCloudInfo info);

    void showFolderName(int destination, String data);

    void showMessageId(long folderId);

    void handleMailboxContext(MailboxContext mailboxContext);

    void onRefresh();

    /**
     * The sidebar fragment, told what to show.
     */
    interface MailboxViewCallbacks {
        void onAccountsShown(List<Folder> accounts);

        void onSearchOpened();

        void onSearchClosed();

        /**
         * The sections come in the same list form as onItemsLoaded above, this time as what the
         * sidebar shows.
         */
        void onItemsShown(List<AdSection> items);

        void onCloudInfo(@Nullable UserMailCloudInfo info);

        void onFolderSelected(long folderId);

        void onRetry();

        void onRefresh();

        void onMailAction(BonusManager.PromoInfo promoInfo);
    }
}
