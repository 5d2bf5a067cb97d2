/*
 * Gates an action behind folder and account access checks and then runs it. The constructor binds
 * the main profile and creates a FolderSelectionCommand that calls back into this object through
 * resolveFolder. The with-methods configure that checker fluently, and doAction or performChecks
 * runs it, so a failed check throws AccessibilityException before the action starts. Subclasses
 * pass their own type as T so chained calls keep the subclass type.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import java.util.concurrent.Callable;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessChecks;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.Permission;

public class ContentActionBuilder<T extends ContentActionBuilder<?>> implements AccessChecks<T>, FolderSelectionCommand.FolderResolver {

	private final Context mContext;
	private MailboxContext mMailboxContext;
	private final CommonDataManager mDataManager;
	private final FolderSelectionCommand mAccessChecker;
	private AccessCallBackHolder mAccessCallBackHolder;

	public ContentActionBuilder(Context context, CommonDataManager dataManager) {
		mContext = context;
		mDataManager = dataManager;

		// The checker is built with this main-profile context; withCustomProfile must also push
		// its replacement into the checker, or the checks would keep running against the main
		// profile.
		mMailboxContext = mDataManager.getMainProfile();
		mAccessChecker = new FolderSelectionCommand(context, mMailboxContext, dataManager, this);
	}

	@Override
	public T withCustomProfile(MailboxProfile customProfile) {
		// Call before doAction: it replaces the context used both by the checks and by the profile
		// lookup in resolveFolder.
		mMailboxContext = new BaseMailboxContext(customProfile);
		mAccessChecker.setSession(mMailboxContext);
		return thisImpl();
	}

	@Override
	public T withoutAuthorizedAccessCheck() {
		mAccessChecker.disableStatusCheck();
		return thisImpl();
	}

	@Override
	public T withoutPinAccessCheck() {
		mAccessChecker.disableAccountCheck();
		return thisImpl();
	}

	@Override
	public T withAccessCallBack(AccessCallBackHolder accessCallBackHolder) {
		// The holder is handed to the data manager in resolveFolder; if this is never called, null
		// is passed there.
		mAccessCallBackHolder = accessCallBackHolder;
		return thisImpl();
	}

	protected AccessCallBackHolder getAccessCallBackHolder() {
		return mAccessCallBackHolder;
	}

	@Override
	public T withoutDataManagerCheck() {
		mAccessChecker.disableExtraCheck();
		return thisImpl();
	}

	@Override
	public T withFolderAccessCheck(long folderId) {
		mAccessChecker.addIncludedIds(folderId);
		return thisImpl();
	}

	@Override
	public T withoutAllFoldersAccessCheck() {
		mAccessChecker.disableFolderCheck();
		return thisImpl();
	}

	@Override
	public T withPendingAccessCheck(long createdFolderId) {
		mAccessChecker.addExcludedFolderIds(createdFolderId);
		return thisImpl();
	}

	@Override
	public T withoutAccessCheck(long restrictedFolderId) {
		mAccessChecker.addExcludedId(restrictedFolderId);
		return thisImpl();
	}

	@Override
	public T withPermissionCheck(Permission permission) {
		mAccessChecker.addPermission(permission);
		return thisImpl();
	}

	@Override
	public T doAction(ThrowingRunnable runnable) throws AccessibilityException {
		performChecks();
		runnable.run();
		return thisImpl();
	}

	/**
	 * Rethrows AccessibilityException and unchecked exceptions unchanged and wraps any other
	 * checked exception in a RuntimeException, so only AccessibilityException needs declaring.
	 */
	public <R> R doAction(Callable<R> callable) throws AccessibilityException {
		performChecks();
		try {
			return callable.call();
		} catch (AccessibilityException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void performChecks() throws AccessibilityException {
		mAccessChecker.execute();
	}

	protected MailboxContext getMailboxContext() {
		return mMailboxContext;
	}

	/**
	 * Called by the checker to turn a folder id into a folder of the current profile.
	 */
	@Override
	public MailBoxFolder resolveFolder(long folderId) throws FolderResolveException {

		return mDataManager.getFolderForProfile(mAccessCallBackHolder, folderId, mMailboxContext.getProfile());
	}

	protected FolderSelectionCommand getAccessChecker() {
		return mAccessChecker;
	}

	protected Context getContext() {
		return mContext;
	}

	public CommonDataManager getDataManager() {
		return mDataManager;
	}

	/**
	 * The cast holds only when T is the concrete subclass, as in class X extends
	 * ContentActionBuilder<X>.
	 */
	@SuppressWarnings("unchecked")
	protected T thisImpl() {
		return (T) this;
	}
}
