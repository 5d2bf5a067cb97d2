/*
 * Watches folder and account content for changes and passes mailbox view actions on, mostly to the
 * nav drawer data source provider and partly to the view callbacks listener. When a change is
 * reported, onChanged asks the EventFactory to load the folders again, and the loaded list arrives
 * through showFolders after the provider converts it. The class also serves as access owner and
 * data manager provider by returning the provider's account, the provider's access component and
 * the given access denied listener. What each MailboxView method triggers is set by its body, not
 * by its name: showProgress opens the sidebar settings and hideProgress opens feedback.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.support.annotation.Nullable;

import java.util.List;

import ru.pelraro.access.AccessOwner;
import ru.pelraro.access.AccessorComponent;
import ru.pelraro.access.PresenterOwner;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.dao.ResourceObserver;
import ru.pelraro.logic.bonus.BonusManager;
import ru.pelraro.logic.content.AccessDeniedListener;
import ru.pelraro.logic.content.DataManagerProvider;
import ru.pelraro.logic.content.Folder;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.UserMailCloudInfo;
import ru.pelraro.logic.event.EventFactory;
import ru.pelraro.ui.fragments.adapter.AdSection;
import ru.pelraro.ui.fragments.adapter.AppwallBannerItem;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.NavDrawerDataSourceProvider;

public class MailboxPresenter extends ResourceObserver implements AccessOwner, DataManagerProvider, MailboxView {
	private final MailboxViewCallbacks listener;
	private final AccessDeniedListener mailboxContent;
	private final NavDrawerDataSourceProvider dataSourceProvider;
	/**
	 * Creates the folder-loading events; onChanged and hideSearchPanel both use it.
	 */
	private final EventFactory eventBus;

	@Override
	@Nullable
	public AccessDeniedListener getAuthenticator() {
		return mailboxContent;
	}

	@Override
	public MailContentApi getDataManager() {
		return dataSourceProvider.getAccount();
	}

	public PresenterOwner getProvider() {
		return getDataSourceProvider();
	}

	@Override
	public AccessorComponent getEventRegistry() {
		return dataSourceProvider.getAccessProvider();
	}

	@Override
	public Object getPresenter() {
		// Returns this same instance through self.
		return self();
	}

	public NavDrawerDataSourceProvider getDataSourceProvider() {
		return dataSourceProvider;
	}

	public MailboxPresenter(AccessDeniedListener mailboxContent,
                     MailboxViewCallbacks listener,
                     NavDrawerDataSourceProvider dataSourceProvider,
                     EventFactory eventBus) {
		// Registers for two content types, folder rows and accounts items, so a change to either
		// one reaches onChanged.
		super(MailBoxFolder.CONTENT_TYPE, "vnd.android.cursor.item/vnd.com.my.mailbox.content.accounts");
		this.mailboxContent = mailboxContent;
		this.listener = listener;
		this.dataSourceProvider = dataSourceProvider;
		this.eventBus = eventBus;
	}

    public void showFolders(List<MailBoxFolder> folders) {
        // Folders are converted by the provider before reaching the callbacks, so listeners only
        // ever see Folder items.
        final List<Folder> folderList = dataSourceProvider.convertFolders(folders);
        listener.onAccountsShown(folderList);
    }

	@Override
	public void refreshMailList() {
		// Wraps this presenter in a CrossPromoPresenterEvent and passes it to the provider.
		dataSourceProvider.onCrossPromoEvent(new CrossPromoPresenterEvent(self()));
	}

	@Override
	public void showProgress() {
		dataSourceProvider.openSidebarSettings();
	}

	@Override
	public void hideProgress() {
		dataSourceProvider.openFeedback();
	}

	@Override
	public void showItemAt(AppwallBannerItem item, int index) {
		dataSourceProvider.onAppwallBannerClick(item, index);
	}

	@Override
	public void showEmptyState() {
		dataSourceProvider.showExitDialog();
	}

	@Override
	public void hideEmptyState() {
		// The provider opens bonus first, and only then is the listener told that search opened.
		dataSourceProvider.openBonus();
		listener.onSearchOpened();
	}

	@Override
	public boolean isSearchActive() {
		// Returns whatever the provider's restartApp reports.
		return dataSourceProvider.restartApp();
	}

	@Override
	public void showSearchPanel() {
		dataSourceProvider.loginFromSidebar();
	}

	@Override
	public void hideSearchPanel() {
		// Asks for a cloud info refresh, starts a folder load, then updates the promo or
		// search-closed state from BonusManager, in that order.
		dataSourceProvider.onRefreshMailCloudInfo(new RefreshMailCloudInfoEvent(self()));
		eventBus.createLoadFoldersEvent(this);
		updateCloudInfo();
	}

	@Override
	public void onItemsLoaded(List<AdSection> newItems) {
		listener.onItemsShown(newItems);
	}

	@Override
	public void onCloudInfo(@Nullable UserMailCloudInfo info) {
		listener.onCloudInfo(info);
	}

	@Override
	public void showCloudInfo(@Nullable UserMailCloudInfo info) {
		dataSourceProvider.openMailCloudHome(info);
	}
	@Override
	public void showFolderName(int destination, String data) {
		dataSourceProvider.openAllAppsPromo(destination, data);
	}

	@Override
	public void showMessageId(long folderId) {
		// The long passed in goes to the listener as the selected folder id.
		listener.onFolderSelected(folderId);
	}

	@Override
	public void handleMailboxContext(MailboxContext mailboxContext) {
		// Runs the same refresh steps as hideSearchPanel but without the folder load: the listener
		// is notified first, then the promo state is updated, then cloud info is refreshed.
		listener.onRetry();
		updateCloudInfo();
		dataSourceProvider.onRefreshMailCloudInfo(new RefreshMailCloudInfoEvent(self()));
	}

	@Override
	public void onRefresh() {
		listener.onRefresh();
	}

	/**
	 * Picks one of two listener calls based on BonusManager: the promo info when bonus is
	 * available offline, onSearchClosed otherwise.
	 */
	private void updateCloudInfo() {
		BonusManager bonusManager = BonusManager.LOCATOR.from(dataSourceProvider.getContext());
		if (bonusManager.isBonusOfflineAvailable()) {
			listener.onMailAction(bonusManager.getPromoInfo());
		} else {
			listener.onSearchClosed();
		}
	}
	/**
	 * The folders or the accounts changed: they are loaded again.
	 */
	@Override
	public void onChanged() {
		eventBus.createLoadFoldersEvent(this);
	}

	/**
	 * Returns this instance; the event constructors and getPresenter receive the presenter through
	 * it.
	 */
	public MailboxPresenter self() {
		return this;
	}
}
