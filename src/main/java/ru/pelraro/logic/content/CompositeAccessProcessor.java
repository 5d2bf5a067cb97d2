/*
 * Combines eight specialised access processors behind one host and one set of listener callbacks.
 * The constructor registers each processor twice: in an ordered list, which is used to fan out
 * setHost, notifyHostStateChanged and clear, and in a map keyed by error state, which is used to
 * route visited access events. Each denied-access callback, and each pin, permission, resume or
 * folder-login result, goes to the single processor that owns that kind of failure. The host type
 * extends every child host interface, so one host object can be handed to all the children.
 */
package ru.pelraro.logic.content;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.ui.FolderLoginListener;

public class CompositeAccessProcessor extends AccessProcessor<CompositeAccessProcessor.CompositeAccessHost> implements AccessStateVisitorAcceptor.AccessStateVisitor, AccessDeniedListener, FolderLoginListener {

	private static final long serialVersionUID = 9085024615236691742L;

	private final PermissionAccessProcessor mPermissionAccessProcessor = new PermissionAccessProcessor();
	private final PinAccessProcessor mPinAccessProcessor = new PinAccessProcessor();
	private final FolderAccessProcessor mFolderAccessProcessor = new FolderAccessProcessor();
	private final AuthAccessProcessor mAuthAccessProcessor = new AuthAccessProcessor();
	private final DataManagerAccessProcessor mDataManagerAccessProcessor = new DataManagerAccessProcessor();
	private final ActivityResumedAccessProcessor mActivityResumedAccessProcessor = new ActivityResumedAccessProcessor();
	private final AccessibilityExceptionProcessor mAccessibilityExceptionProcessor = new AccessibilityExceptionProcessor();
	private final FolderResolveProcessor mFolderResolveProcessor = new FolderResolveProcessor();

	/**
	 * Keeps registration order, so fan-out calls reach the data manager processor first and the
	 * unrecoverable-error processor last.
	 */
	private final List<AccessProcessor<? super CompositeAccessHost>> mAllProcessors = new ArrayList<AccessProcessor<? super CompositeAccessHost>>();
	/**
	 * Hashtable rejects null keys, so a null error state passed to onAccessEventVisited throws
	 * NullPointerException instead of being ignored.
	 */
	private final Map<AccessStateVisitorAcceptor.ErrorState, AccessProcessor<?>> mTrackingMap = new Hashtable<AccessStateVisitorAcceptor.ErrorState, AccessProcessor<?>>();

	public CompositeAccessProcessor() {
		registerProcessor(AccessStateVisitorAcceptor.ErrorState.DM_ACCESS_DENIED, mDataManagerAccessProcessor);
		registerProcessor(AccessStateVisitorAcceptor.ErrorState.PERMISSION_ACCESS_DENIED, mPermissionAccessProcessor);
		registerProcessor(AccessStateVisitorAcceptor.ErrorState.PIN_ACCESS_DENIED, mPinAccessProcessor);
		registerProcessor(AccessStateVisitorAcceptor.ErrorState.AUTH_ACCESS_DENIED, mAuthAccessProcessor);
		registerProcessor(AccessStateVisitorAcceptor.ErrorState.FOLDER_ACCESS_DENIED, mFolderAccessProcessor);
		registerProcessor(AccessStateVisitorAcceptor.ErrorState.ACTIVITY_NOT_RESUMED, mActivityResumedAccessProcessor);
		registerProcessor(AccessStateVisitorAcceptor.ErrorState.FOLDER_NOT_RESOLVED, mFolderResolveProcessor);
		registerProcessor(AccessStateVisitorAcceptor.ErrorState.UNRECOVERABLE_ACCESS_ERROR, mAccessibilityExceptionProcessor);
	}

	/**
	 * Adds to both collections; registering the same state twice would replace the map entry but
	 * leave both processors in the list.
	 */
	private void registerProcessor(AccessStateVisitorAcceptor.ErrorState errorState, AccessProcessor<? super CompositeAccessHost> processor) {
		mAllProcessors.add(processor);
		mTrackingMap.put(errorState, processor);
	}

	@Override
	public void setHost(CompositeAccessHost host) {
		super.setHost(host);
		for (AccessProcessor<? super CompositeAccessHost> processor : mAllProcessors) {
			processor.setHost(host);
		}
	}

	@Override
	public void notifyHostStateChanged() {
		super.notifyHostStateChanged();
		for (AccessProcessor<? super CompositeAccessHost> processor : mAllProcessors) {
			processor.notifyHostStateChanged();
		}
	}

	@Override
	public void clear() {
		super.clear();
		for (AccessProcessor<? super CompositeAccessHost> processor : mAllProcessors) {
			processor.clear();
		}
	}

	@Override
	public void onAccessEventVisited(AccessEvent accessEvent, AccessStateVisitorAcceptor.ErrorState errorState) {
		// States with no registered processor drop the event without any callback being queued.
		AccessProcessor<?> processor = mTrackingMap.get(errorState);
		if (processor != null) {
			processor.addAccessCallback(accessEvent);
		}
	}

	@Override
	public void onAuthAccessDenied(AccessCallBack callBack, MailboxProfile profile) {
		mAuthAccessProcessor.onAuthAccessDenied(callBack, profile);
	}

	@Override
	public void onFolderAccessDenied(AccessCallBack callback, MailBoxFolder folder) {
		mFolderAccessProcessor.onFolderAccessDenied(callback, folder);
	}

	@Override
	public void onPinAccessDenied(AccessCallBack callBack) {
		mPinAccessProcessor.onPinAccessDenied(callBack);
	}

	@Override
	public void onPermissionDenied(AccessCallBack callBack, List<Permission> permissions) {
		mPermissionAccessProcessor.onPermissionDenied(callBack, permissions);
	}

	@Override
	public void onDataManagerNotReady(AccessCallBack callBack, MailContentApi mailContentApi) {
		mDataManagerAccessProcessor.onDataManagerNotReady(callBack, mailContentApi);
	}

	@Override
	public void onAccessibilityException(AccessCallBack callBack) {
		mAccessibilityExceptionProcessor.onAccessibilityException(callBack);
	}

	@Override
	public void onActivityNotResumed(AccessCallBack callback) {
		mActivityResumedAccessProcessor.onActivityNotResumed(callback);
	}

	@Override
	public void onCannotResolveFolder(AccessCallBack accessCallBack, long folderId) {
		mFolderResolveProcessor.onCannotResolveFolder(folderId);
	}

	public void onPinActivityResult(int resultCode) {
		mPinAccessProcessor.onPinActivityResult(resultCode);
	}

	public void onPermissionGrantedResult(boolean granted) {
		mPermissionAccessProcessor.onPermissionGrantedResult(granted);
	}

	public void onActivityResumed() {
		mActivityResumedAccessProcessor.onActivityResumed();
	}

	@Override
	public void onFolderLoginCancelled(MailBoxFolder folder) {
		mFolderAccessProcessor.onFolderLoginCancelled(folder);
	}

	@Override
	public void onFolderLoginCompleted(MailBoxFolder folder) {
		mFolderAccessProcessor.onFolderLoginCompleted(folder);
	}

	public void onFolderRefreshed(MailBoxFolder folder) {
		mFolderAccessProcessor.onFolderRefreshed(folder);
	}

	@Override
	public void onFolderLoginDenied() {
		mFolderAccessProcessor.onFolderLoginDenied();
	}

	/**
	 * Reflects only the folder processor's queue; callbacks pending in other processors are not
	 * counted.
	 */
	public boolean hasPendingFolderAccessEvents() {
		return mFolderAccessProcessor.hasPendingActions();
	}

	/**
	 * Unlike clear(), this empties only the folder processor and leaves every other processor's
	 * pending callbacks in place.
	 */
	public void cancelFolderAccess() {
		mFolderAccessProcessor.clear();
	}

	/**
	 * Union of all child host interfaces, letting the composite and its children share one host.
	 */
	public interface CompositeAccessHost extends AccessibilityExceptionProcessor.AccessibilityHost, ActivityResumedAccessProcessor.ResumedHost,
			AuthAccessProcessor.AuthHost, DataManagerAccessProcessor.DataManagerHost,
			FolderAccessProcessor.Host, FolderResolveProcessor.ContextHost,
			PermissionAccessProcessor.PermissionAccessHost, PinAccessProcessor.PinAccessHost {
	}
}
