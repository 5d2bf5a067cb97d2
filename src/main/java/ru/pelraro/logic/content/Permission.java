/*
 * Describes each runtime permission the app asks for, with its manifest name and its label and
 * description strings, and wraps the checks and requests around it. notifyRequested records
 * requests in the application's PermissionsAccessHistory. shouldShowRationale reads that record
 * back, so a permission never asked for counts as one to explain and ask. Both request methods and
 * permissionsToNames mark permissions as requested.
 */
package ru.pelraro.logic.content;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.MailApplication;
import ru.pelraro.ui.RequestCode;

public enum Permission {
	WRITE_EXTERNAL_STORAGE(
			Manifest.permission.WRITE_EXTERNAL_STORAGE, 
			R.string.permission_external_storage,
			R.string.permission_external_storage_description),
	READ_PHONE_STATE(
			Manifest.permission.READ_PHONE_STATE,
			R.string.permission_phone_state,
			R.string.permission_phone_state_description),
	READ_CONTACTS(
			Manifest.permission.READ_CONTACTS,
			R.string.permission_show_contacts,
			R.string.permission_contacts_description),
	WRITE_CONTACTS(
			Manifest.permission.WRITE_CONTACTS,
			R.string.permission_show_contacts,
			R.string.permission_contacts_description),
	USE_FINGERPRINT(
			Manifest.permission.USE_FINGERPRINT,
			R.string.permission_use_fingerprint,
			R.string.permission_fingerprint_description),
	ACCESS_FINE_LOCATION(
			Manifest.permission.ACCESS_FINE_LOCATION,
			R.string.permission_get_location,
			R.string.permission_get_location_description),
	ACCESS_COARSE_LOCATION(
			Manifest.permission.ACCESS_COARSE_LOCATION,
			R.string.permission_get_location,
			R.string.permission_get_location_description),
	CALL_PHONE(
			Manifest.permission.CALL_PHONE,
			R.string.call_phone,
			R.string.permission_phone_state_description);

	private final String mPermissionName;

	@StringRes
	private final int mText;

	@StringRes
	private final int mDescription;

	Permission(String permissionName, @StringRes int permissionLabel, @StringRes int permissionDescription) {
		mPermissionName = permissionName;
		mText = permissionLabel;
		mDescription = permissionDescription;
	}

	@StringRes
	public int getPermissionLabel() {
		return mText;
	}

	@StringRes
	public int getDescription() {
		return mDescription;
	}

	public String getName() {
		return mPermissionName;
	}

	/**
	 * True only while the permission is missing and may still be asked for: the system wants a
	 * rationale, or the history shows no earlier request.
	 */
	public boolean shouldBeRequested(Activity activity) {
		return !isGranted(activity) && shouldShowRationale(activity);
	}

	/**
	 * The negation of shouldShowRationale: the permission was requested before and the system no
	 * longer offers a rationale, as happens after the user chooses not to be asked again.
	 */
	public boolean cannotBeRequested(Activity activity) {
		return !shouldShowRationale(activity);
	}

	public boolean isGranted(Context context) {
		int result;
		// From API 23 the runtime check applies. Earlier releases check against the calling
		// process ids from Binder, and any RuntimeException there counts as not granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			result = ContextCompat.checkSelfPermission(context, mPermissionName);
		} else {
			try {
				int pid = Binder.getCallingPid();
				int uid = Binder.getCallingUid();
				result = context.checkPermission(mPermissionName, pid, uid);
			} catch (RuntimeException e) {
				return false;
			}
		}

		return result == PackageManager.PERMISSION_GRANTED;
	}

	public boolean shouldShowRationale(Activity activity) {
		return ActivityCompat.shouldShowRequestPermissionRationale(activity, mPermissionName) ||
				!getAccessHistory(activity).wasRequested(this);
	}

	public void notifyRequested(Context context) {
		getAccessHistory(context).markRequested(this);
	}

	private PermissionAccess.PermissionsAccessHistory getAccessHistory(Context context) {
		MailApplication app = (MailApplication)context.getApplicationContext();
		return app.getPermissionsAccessHistory();
	}

	/**
	 * Does nothing when the permission is already granted. Otherwise the request is recorded
	 * first, so a later shouldShowRationale sees it, and the result arrives with requestCode's id.
	 */
	public void request(Activity activity, RequestCode requestCode) {
		if (!isGranted(activity)) {
			notifyRequested(activity);
			ActivityCompat.requestPermissions(activity, new String[] {getName()}, requestCode.id());
		}
	}

	public void request(Fragment fragment, RequestCode requestCode) {
		FragmentActivity activity = fragment.getActivity();
		if (!isGranted(activity)) {
			notifyRequested(activity);
			fragment.requestPermissions(new String[] {getName()}, requestCode.id());
		}
	}

	/**
	 * Besides building the name array in list order, this records every permission as requested,
	 * so call it only when the request really goes out.
	 */
	public static String[] permissionsToNames(Context context, List<Permission> permissions) {
		final String[] namesArray = new String[permissions.size()];
		for (int i = 0; i < permissions.size(); i++) {
			Permission permission = permissions.get(i);
			permission.notifyRequested(context);
			namesArray[i] = permission.getName();
		}
		return namesArray;
	}
}
