/*
 * Shows a progress dialog while a mail folder is renamed and reports the outcome. newInstance
 * stores the folder in the arguments, and performAction queues a RenameFolderEvent. The event
 * reads the folder back and asks the data manager to rename it, with the event itself as callback
 * target. Each outcome dismisses the dialog and sends a result: RESULT_OK with a success message,
 * RESULT_CANCELED with an error message and analytics event for a missing or failed folder, or
 * code 101 with the folder when access to it is denied.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.my.mail.R;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessCallBack;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.util.reporter.AppReporter;
import ru.pelraro.util.reporter.DefaultAppReporter;

public class RenameFolderProgress extends ActionResultDialog {

	public static RenameFolderProgress newInstance(MailBoxFolder folder) {
		RenameFolderProgress progress = new RenameFolderProgress();
		// Passes 0 as the title and supplies only the progress message.
		Bundle args = createArguments(0, R.string.folder_renaming_progress, folder);
		progress.setArguments(args);
		return progress;
	}

	protected static Bundle createArguments(int titleResId, int messageResId, MailBoxFolder folder) {
		Bundle args = createArguments(titleResId, messageResId);
		// RenameFolderEvent.access reads the folder back under this same key.
		args.putSerializable("extra_folder", folder);
		return args;
	}

	@Override
	protected void performAction() {
		getAccessProvider().execute(new RenameFolderEvent(this));
	}

	private void onRenameSuccess() {
		DefaultAppReporter.from(getContext())
				.createBuilder()
				.setMessage(R.string.rename_folder_status_ok)
				.show();
		// The success message is shown before the result reaches the receiver.
		sendResultCode(Activity.RESULT_OK);
	}

	@Analytics
	private void trackNotExistError(String folderName) {
		DefaultAppReporter.from(getContext())
				.createBuilder()
				.setMessage(R.string.rename_folder_status_not_exits)
				.showLong()
				.show();
		ContextWrapper context;
		if (isAdded()) {
			context = getActivity();
		} else {
			context = new AnalyticsContext();
		}
		Map<String, String> params = new LinkedHashMap<>();
		// A null folder name is sent as the text "null".
		params.put("Error", String.valueOf(folderName));
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsLoggers
					.getLogger(context)
					.sendEvent("Settings_Folders_Error", params);
		}
	}

	@Analytics
	private void trackError(String folderName) {
		AppReporter.from(getContext())
		.createBuilder()
		.setMessage(R.string.rename_folder_status_error)
		.showLong()
		.show();
		ContextWrapper context;
		if (isAdded()) {
			context = getActivity();
		} else {
			context = new AnalyticsContext();
		}
		Map<String, String> params = new LinkedHashMap<>();
		params.put("Error", String.valueOf(folderName));
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsLoggers
					.getLogger(context)
					.sendEvent("Settings_Folders_Error", params);
		}
	}

	private void dismissWithResult(int resultCode) {
		// The dialog is dismissed first, then the result is delivered.
		dismissAllowingStateLoss();
		sendResultCode(resultCode);
	}

	private static class RenameFolderEvent extends FragmentAccessEvent<RenameFolderProgress, MailContentApi.FolderCallback> {

		private static final long serialVersionUID = -7126642548028962846L;

		protected RenameFolderEvent(RenameFolderProgress owner) {
			super(owner);
		}

		@Override
		public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
			RenameFolderProgress owner = getOwnerOrThrow();
			MailBoxFolder folder = (MailBoxFolder) owner.getArguments().getSerializable("extra_folder");
			// Passing the event as third argument routes access callbacks such as
			// onFolderAccessDenied back to this class.
			getDataManagerOrThrow().renameFolder(accessCallBackHolder, folder, this);
		}

		@Override
		protected void onAccess(@NonNull RenameFolderProgress owner) {
			super.onAccess(owner);
			// After the base handling, the progress dialog is closed.
			owner.dismissAllowingStateLoss();
		}

		@Override
		public void onAccessDenied() {
			// The owner may already be gone here, so getOwner with a null check is used instead of
			// getOwnerOrThrow.
			RenameFolderProgress owner = getOwner();
			if (owner != null) {
				owner.dismissAllowingStateLoss();
			}
		}

		@Override
		public void onFolderAccessDenied(AccessCallBack callback, MailBoxFolder folder) {
			RenameFolderProgress owner = getOwnerOrThrow();
			owner.dismissAllowingStateLoss();
			Intent data = new Intent();
			data.putExtra("extra_folder", (Serializable) folder);
			// Code 101 carries the folder so the receiver can tell which folder was denied.
			owner.sendResult(101, data);
			final Context context = getAppContext();
			if (context != null) {
				DefaultAppReporter.from(context)
						.createBuilder()
						.setMessage(R.string.rename_folder_status_error)
						.showLong()
						.show();
			}
			// The event is marked logically complete after the denial has been reported.
			setLogicallyComplete(true);
		}

		@Override
		public boolean onCancelled() {
			RenameFolderProgress owner = getOwner();
			if (owner != null) {
				owner.dismissAllowingStateLoss();
			}
			return true;
		}

		@NonNull
		@Override
		protected MailContentApi.FolderCallback getCallHandler(
				@NonNull final RenameFolderProgress owner) {
			return new MailContentApi.FolderCallback() {
				@Override
				public void onSuccess() {
					// Only success sends RESULT_OK; onNotExist and onError send RESULT_CANCELED.
					owner.dismissAllowingStateLoss();
					owner.onRenameSuccess();
				}

				@Override
				public void onFolderNotExist(String folderName) {
					// The result is sent before the message and analytics event.
					owner.dismissWithResult(Activity.RESULT_CANCELED);
					owner.trackNotExistError(folderName);
				}

				@Override
				public void onError(String folderName) {
					owner.dismissWithResult(Activity.RESULT_CANCELED);
					owner.trackError(folderName);
				}
			};
		}

	}

}
