/*
 * Forwards message-sending status to the application's StatusProgressHolder, found through the
 * Locator. The base Handler runs this on the main thread, and only while a target is attached.
 */
package ru.pelraro.logic.content;

import android.support.annotation.UiThread;

import ru.pelraro.MailApplication;
import ru.pelraro.utils.Locator;

public class SendMessageProgressDetachable extends ProgressDetachable<MailApplication, SendingStatus> {

	private static final long serialVersionUID = -573326164724691467L;

	public SendMessageProgressDetachable(MailApplication target) {
		super(target);
	}

	@Override
	@UiThread
	protected void onProgressUpdate(SendingStatus progress) {
		Locator.from(getProgressTarget()).locate(StatusProgressHolder.class).setStatus(progress);
	}
}
