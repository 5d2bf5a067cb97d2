/*
 * Base dialog that delivers results either to a target fragment through onActivityResult or, when
 * no target is set, to a hosting activity that implements DialogResultReceiver, keyed by a
 * RequestCode saved across recreation. Lifecycle steps are recorded in stateHistory and added to
 * each target result. onPause notes whether the activity is changing configuration, so onDismiss
 * skips the onDismissed hook during rotation, and dialogs flagged in their arguments are cancelled
 * and dismissed at that point.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.ui.RequestCode;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ResultReceiverDialog")
public class ResultReceiverDialog extends DialogFragment {

	public interface DialogResultReceiver {
		void onDialogResult(RequestCode requestCode, int resultCode, Intent data);
	}

	private static final Log log = Log.getLog(ResultReceiverDialog.class);

	/**
	 * The activity receiver is bound only when the code differs from UNKNOWN.
	 */
	private RequestCode requestCode = RequestCode.UNKNOWN;
	private boolean changingConfig;
	private enum State{SAVE_STATE, RESTORE_STATE, ATTACH, DETACH}

	private DialogResultReceiver resultReceiver;
	/**
	 * A LinkedHashSet keeps the order in which states were first recorded and drops repeats;
	 * onAttach clears it each time.
	 */
	private final Set<String> stateHistory = new LinkedHashSet<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			int codeId = savedInstanceState.getInt("request_code", 0);
			requestCode = RequestCode.from(codeId);
			Activity activity = getActivity();
			// onAttach runs before onCreate, so after recreation requestCode is still UNKNOWN
			// there; the activity receiver is bound here instead, once the saved code is restored.
			if (getTargetFragment() == null && activity instanceof DialogResultReceiver
					&& requestCode != RequestCode.UNKNOWN) {
				resultReceiver = (DialogResultReceiver) activity;
			}
		}
	}

	private boolean shouldCancelAfterConfigChange() {
		Bundle args = getArguments();
		// A null arguments bundle or a missing flag means the dialog is not cancelled.
		return args != null && args.getBoolean("cancel_after_change_config", false);
	}

	protected void markCancelAfterConfigChange(Bundle args) {
		args.putBoolean("cancel_after_change_config", true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (getTargetFragment() == null) {
			if (activity instanceof DialogResultReceiver && requestCode != RequestCode.UNKNOWN) {
				resultReceiver = (DialogResultReceiver) activity;
			} else {
				log.w("You must call setTargetFragment(android.support.v4.app.Fragment fragment, RequestCode requestCode) or implement " +
						"ResultReceiverDialog.DialogResultReceiver and call setRequestCode(RequestCode requestCode)", new Throwable());
			}
		}
		stateHistory.clear();
		stateHistory.add(State.ATTACH.toString());
		log.d("onAttach" + this);
	}

	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		log.d("onViewStateRestored" + this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		resultReceiver = null;
		stateHistory.add(State.DETACH.toString());
		log.d("onDetach" + this);
	}

	public void setRequestCode(RequestCode requestCode) {
		this.requestCode = requestCode;
	}

	public RequestCode getRequestCode() {
		return requestCode;
	}

	protected void sendPositiveResult() {
		sendResultCode(Activity.RESULT_OK);
	}

	protected void sendCanceledResult() {
		// A cancel result is sent only when the fragment is shown as a dialog.
		if (getShowsDialog()) {
			sendResultCode(Activity.RESULT_CANCELED);
		}
	}

	@Override
	public void onPause() {
		Activity activity = getActivity();
		// The flag is set here and cleared in onResume, so it is true only between a pause for a
		// configuration change and the next resume.
		changingConfig = activity != null && activity.isChangingConfigurations();
		if (changingConfig && shouldCancelAfterConfigChange()) {
			onCancelledOnConfigChange();
			dismissAllowingStateLoss();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		changingConfig = false;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// A dismissal caused by a configuration change does not call onDismissed.
		if (!changingConfig) {
			onDismissed();
		}
		super.onDismiss(dialog);
	}

	protected void sendResultCode(int code) {
		sendResult(code, new Intent());
	}

	protected void sendResult(int code, Intent data) {
		if (getTargetFragment() == null) {
			// With no target and no bound receiver, the result is dropped without notice.
			if (resultReceiver != null) {
				resultReceiver.onDialogResult(requestCode, code, data);
			}
		} else {
			// The target gets the result while it is added, or when the history shows exactly
			// attach then save; a copy of the history goes along as an extra.
			if(getTargetFragment().isAdded() || hasAttachAndSaveStates()) {
				log.d("sendResult" + this);
				data.putExtra("state_meta_data_key", new ArrayList<String>(stateHistory));
				getTargetFragment().onActivityResult(getTargetRequestCode(), code, data);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate reads this id back to restore requestCode.
		outState.putInt("request_code", requestCode.id());
		stateHistory.add(State.SAVE_STATE.toString());
		log.d("onSaveInstanceState" +  this);
	}

	protected DialogResultReceiver getResultReceiver() {
		return resultReceiver;
	}

	public void setTargetFragment(Fragment fragment, RequestCode requestCode) {
		setTargetFragment(fragment, requestCode.id());
	}

	public void setTarget(Fragment fragment, RequestCode requestCode) {
		setTargetFragment(fragment, requestCode);
	}

	protected void onCancelledOnConfigChange() {
	}

	protected void onDismissed() {
	}

	// True when the only recorded lifecycle steps are attach followed by state saving
	private boolean hasAttachAndSaveStates(){
		// For example, ATTACH then SAVE_STATE gives true, while ATTACH, SAVE_STATE, DETACH gives
		// false.
		List<String> log = new ArrayList<String>(stateHistory);
		return log.size() == 2 && log.get(0).equals(State.ATTACH.toString()) && log.get(1).equals(State.SAVE_STATE.toString());
	}

}
