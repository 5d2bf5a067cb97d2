/*
 * Checks that a fixed list of permissions is granted and reports the missing ones through a
 * PermissionException. Also declares the history interface that Permission uses to remember which
 * permissions were already asked for.
 */
package ru.pelraro.logic.content;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PermissionAccess {

	private final Context mContext;

	private final List<Permission> mPermissions;

	public PermissionAccess(Context context, List<Permission> permissions) {
		mContext = context;
		mPermissions = permissions;
	}

	/**
	 * Throws once with every missing permission, in the order of the given list, rather than
	 * stopping at the first.
	 */
	public void ensureGranted() throws PermissionException {
		List<Permission> notGranted = findNotGranted(mContext, mPermissions);
		if (!notGranted.isEmpty()) {
			throw new PermissionException(notGranted);
		}
	}

	public static List<Permission> findNotGranted(Context context, List<Permission> permissions) {
		List<Permission> notGranted = new ArrayList<>();
		for (Permission permission : permissions) {
			if (!permission.isGranted(context)) {
				notGranted.add(permission);
			}
		}
		return notGranted;
	}

	public static class PermissionException extends AccessibilityException {
		private static final long serialVersionUID = 7382991207582821361L;

		private List<Permission> mPermissions;

		public PermissionException(List<Permission> permission) {
			// The message embeds the list's toString, so it names the enum constants.
			super("Permissions " + permission + " should be granted");
			mPermissions = permission;
		}

		public List<Permission> getPermissions() {
			return mPermissions;
		}
	}

	public interface PermissionsAccessHistory {

		boolean wasRequested(Permission permission);

		void markRequested(Permission permission);
	}
}
