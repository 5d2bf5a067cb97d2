/*
 * Shows a numbered list of the vital permissions the app still lacks and lets the user request
 * them or skip. The candidate list comes from the hosting activity's "extra_permissions" intent
 * extra and is filtered to the ungranted ones each time it is read. onResume and
 * onRequestPermissionsResult both call refreshPermissions, which either reports success to the
 * parent class or rebuilds the lines. Each line's info button opens a dialog whose OK button tries
 * to open the system app-details screen. The permissionRequested flag, set by the grant button,
 * decides whether the info buttons show, and view, grant and dialog actions are each logged as
 * analytics events.
 */
package ru.pelraro.ui.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.PermissionAccess;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.uikit.dialog.AlertDialogBuilder;
import ru.pelraro.utils.safeutils.PackageSafeUtils;

public class PermissionsRequiredFragment extends PermissionRequestFragment {

	private LinearLayout messageContainer;
	/**
	 * Skipping hands the decision to the parent class through notifyDeclined, without requesting
	 * anything.
	 */
	private final View.OnClickListener skipListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			notifyDeclined();
		}
	};
	/**
	 * The NewApi lint warning is suppressed because trackFakeClick is marked for API level M.
	 */
	private View.OnClickListener grantListener = new View.OnClickListener() {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			trackFakeClick();
		}
	};
	/**
	 * Set once the grant button is pressed and never cleared in this class; from then on every
	 * info button is visible.
	 */
	private boolean permissionRequested = false;

	@Nullable
	@Override
	@Analytics
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.vital_permissions_fragment, container, false);
		messageContainer = (LinearLayout) rootView.findViewById(R.id.message_container);
		rootView.findViewById(R.id.grand_permission).setOnClickListener(grantListener);
		rootView.findViewById(R.id.button_skip).setOnClickListener(skipListener);
		// A detached fragment gets a placeholder context, for which nothing is logged
		ContextWrapper activity;
		if (isAdded()) {
			activity = getActivity();
		} else {
			activity = new AnalyticsContext();
		}
		// The view event carries no attributes, so the map stays empty.
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		if (!(activity instanceof AnalyticsContext)) {
			AnalyticsLoggers.from(activity).logEvent("PermissionsRequired_View", map);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads permissions on every resume, because the user may have granted them in system
		// settings while away, and then either finishes or redraws the list.
		refreshPermissions();
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Analytics
	public void trackFakeClick() {
		// Set before the request so that the lines rebuilt in onRequestPermissionsResult already
		// show their info buttons.
		permissionRequested = true;
		// Only permissions still ungranted at this moment are requested, because
		// getVitalPermissions filters the extra again.
		requestPermissionsFor(getVitalPermissions(), RequestCode.GET_VITAL_PERMISSIONS);
		ContextWrapper activity;
		if (isAdded()) {
			activity = getActivity();
		} else {
			activity = new AnalyticsContext();
		}
		Map<String, String> map = new LinkedHashMap<>();
		map.put("Action", String.valueOf("Enable"));
		if (!(activity instanceof AnalyticsContext)) {
			AnalyticsLoggers.from(activity).logEvent("PermissionsRequired_Action", map);
		}
	}

	private void refreshPermissions() {
		// An empty result means every listed permission is granted, so the parent is notified and
		// no lines are drawn.
		if (getVitalPermissions().isEmpty()) {
			notifyGranted();
		} else {
			showPermissionLines();
		}
	}

	@Analytics
	public void onDialogOk() {
		Intent applicationDetailsSettingsIntent = createAppSettingsIntent();
		// The settings screen opens only if some activity resolves the intent; otherwise OK just
		// closes the dialog, and the logged action says which case happened.
		if (findSettingsComponent() != null) {
			startActivity(applicationDetailsSettingsIntent);
		}
		ContextWrapper activity;
		if (isAdded()) {
			activity = getActivity();
		} else {
			activity = new AnalyticsContext();
		}
		Map<String, String> map = new LinkedHashMap<>();
		map.put("Action", String.valueOf(getOkActionName()));
		if (!(activity instanceof AnalyticsContext)) {
			AnalyticsLoggers.from(activity).logEvent("PermissionReqInstr_Action", map);
		}
	}

	private ComponentName findSettingsComponent() {
		return PackageSafeUtils.from(getActivity())
				.resolveComponent(createAppSettingsIntent())
				.withDefault(null)
				.execute();
	}

	private String getOkActionName() {
		// The component is resolved a second time here, so the logged name matches the branch
		// onDialogOk took: "OKToSettings" when it resolves, "OKClose" when it does not.
		return findSettingsComponent() == null ? "OKClose" : "OKToSettings";
	}

	@NonNull
	public Intent createAppSettingsIntent() {
		Intent applicationDetailsSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The settings screen is started in a new task that clears any task it would join.
		applicationDetailsSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		applicationDetailsSettingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The "package:" URI points the details screen at this app, for example "package:" plus
		// the host's package name.
		applicationDetailsSettingsIntent.setData(Uri.parse("package:" + getActivity().getPackageName()));
		return applicationDetailsSettingsIntent;
	}

	private void showPermissionLines() {
		List<Permission> permissions = getVitalPermissions();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// Cleared first so repeated refreshes replace the lines rather than append duplicates.
		messageContainer.removeAllViews();
		for (int i = 0; i < permissions.size(); i++) {
			// Numbering is 1-based: two missing permissions give the lines "1." and "2.".
			String number = String.valueOf(i + 1);
			String label = getString(permissions.get(i).getPermissionLabel());
			// The description resource is a format string filled with the app name.
			String description = getString(permissions.get(i).getDescription(), getString(R.string.about_dialog_app_name));
			messageContainer.addView(createPermissionLine(inflater, number, label, description));
		}
	}

	@NonNull
	private RelativeLayout createPermissionLine(LayoutInflater inflater, String number, String label, String description) {
		// Inflated without a parent, so LinearLayout params are set by hand to make the line
		// full-width inside messageContainer.
		RelativeLayout permissionLayout = (RelativeLayout) inflater.inflate(R.layout.permission_message_line, null);
		permissionLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		((TextView) permissionLayout.findViewById(R.id.message_line_number)).setText(number + ".");
		((TextView) permissionLayout.findViewById(R.id.message_text)).setText(label);
		View infoImg = permissionLayout.findViewById(R.id.message_desc_button);
		infoImg.setOnClickListener(new DescriptionClickListener(description));
		// Visible when every remaining permission should show a rationale or the user already
		// pressed grant; otherwise INVISIBLE, which keeps the row's spacing. The list is queried
		// again for each line.
		infoImg.setVisibility(allShouldShowRationale(getVitalPermissions()) || permissionRequested ? View.VISIBLE : View.INVISIBLE);
		return permissionLayout;
	}

	private List<Permission> getVitalPermissions() {
		// The extra is read from the activity's intent on each call and cast to ArrayList.
		ArrayList<Permission> vitalPermissions = (ArrayList<Permission>) getActivity().getIntent().getSerializableExtra("extra_permissions");
		return PermissionAccess.findNotGranted(getActivity(), vitalPermissions);
	}

	@TargetApi(Build.VERSION_CODES.M)
	private boolean allShouldShowRationale(List<Permission> permissions) {
		// Starts true and is ANDed with each permission, so one false gives false, and an empty
		// list gives true.
		boolean shouldShow = true;
		for (Permission permission : permissions) {
			shouldShow &= permission.shouldShowRationale(getActivity());
		}
		return shouldShow;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Refreshes whatever the request code, so any result redraws the list or finishes.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		refreshPermissions();
	}

	/**
	 * Holds one line's description so its info dialog shows the matching text.
	 */
	private class DescriptionClickListener implements View.OnClickListener {

		private final String description;

		private DescriptionClickListener(String description) {
			this.description = description;
		}

		@Override
		public void onClick(View v) {
			new AlertDialogBuilder.Builder(getActivity())
					.setTitle(R.string.permissions_dialog_title)
					.setMessage(description)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// OK goes through onDialogOk, which may open app settings and logs the
							// action.
							onDialogOk();
						}
					})
					.create().show();
		}
	}
}
