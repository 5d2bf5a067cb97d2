/*
 * Drives the request for missing permissions. Denied accesses queue their callbacks, at most one
 * request runs at a time, and the host's result decides whether queued accesses are retried or
 * cancelled.
 */
package ru.pelraro.logic.content;

import java.util.List;

public class PermissionAccessProcessor extends AccessProcessor<PermissionAccessProcessor.PermissionAccessHost> {

	private static final long serialVersionUID = -8199946011891590240L;

	private boolean mWaitingPermission;

	public void onPermissionDenied(AccessCallBack callBack, List<Permission> permissions) {
		addAccessCallback(callBack);
		// While a request is pending, a new denial only queues its callback and waits for the same
		// result. When the host is not ready, the access goes straight to retryAccess instead.
		if (!mWaitingPermission) {
			if (isStateGoodEnoughForProblemResolve()) {
				mWaitingPermission = true;
				getHost().startRequestPermissions(permissions);
			} else {
				retryAccess();
			}
		}
	}

	@Override
	protected boolean isStateGoodEnoughForProblemResolve() {
		return super.isStateGoodEnoughForProblemResolve() && getHost().isHostReady();
	}

	public void onPermissionGrantedResult(boolean hasGranted) {
		mWaitingPermission = false;
		if (hasGranted) {
			retryAccess();
		} else {
			cancelAccess();
		}
	}

	public interface PermissionAccessHost {
		void startRequestPermissions(List<Permission> permission);

		boolean isHostReady();
	}
}
