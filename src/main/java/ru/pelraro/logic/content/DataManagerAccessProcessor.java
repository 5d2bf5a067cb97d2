/*
 * Queues access callbacks that failed because the data manager was not authorized and retries them
 * once it becomes ready. If it is still unauthorized, the processor registers itself through
 * runWhenReady and run retries later; if it is already authorized, it retries at once.
 */
package ru.pelraro.logic.content;

public class DataManagerAccessProcessor extends AccessProcessor<DataManagerAccessProcessor.DataManagerHost> implements Runnable {

	private static final long serialVersionUID = -284481461774767955L;

	public DataManagerAccessProcessor() {
	}

	public void onDataManagerNotReady(AccessCallBack callBack, MailContentApi dataManager) {
		addAccessCallback(callBack);
		if (!dataManager.isAuthorized()) {
			dataManager.runWhenReady(this);
		} else {
			retryAccess();
		}
	}

	@Override
	protected boolean isStateGoodEnoughForProblemResolve() {
		// Retrying also requires the host's own data manager to be authorized, not just the base
		// conditions.
		return super.isStateGoodEnoughForProblemResolve() && getHost().getDataManager().isAuthorized();
	}

	@Override
	public void run() {
		retryAccess();
	}

	public interface DataManagerHost {

		MailContentApi getDataManager();

	}
}
