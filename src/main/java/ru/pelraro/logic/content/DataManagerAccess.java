/*
 * Guards use of a MailContentApi: ensureReady throws DataManagerNotReadyException, which carries
 * the api instance, whenever isAuthorized is false, so a handler can wait on that same instance.
 */
package ru.pelraro.logic.content;

public class DataManagerAccess {

	private final MailContentApi dataManager;

	public DataManagerAccess(MailContentApi dataManager) {
		this.dataManager = dataManager;
	}

	public void ensureReady() throws AccessibilityException {
		if (!dataManager.isAuthorized()) {
			throw new DataManagerNotReadyException(dataManager);
		}
	}

	public static class DataManagerNotReadyException extends AccessibilityException {

		private final MailContentApi mDataManager;

		public DataManagerNotReadyException(MailContentApi dataManager) {
			mDataManager = dataManager;
		}

		public MailContentApi getDataManager() {
			return mDataManager;
		}

	}
}
