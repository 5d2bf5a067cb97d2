package ru.pelraro.logic.content;

import ru.pelraro.data.entities.MailboxProfile;

/**
 * Self-typed builder of access checks; each method returns the concrete builder type for chaining.
 */
public interface AccessChecks<A extends AccessChecks<?>> {
    A withAccessCallBack(AccessCallBackHolder accessCallBack);

    A withFolderAccessCheck(long folderId);

    A withoutAllFoldersAccessCheck();

    A withoutAccessCheck(long folderId);

    A withoutPinAccessCheck();

    A withoutDataManagerCheck();

    A withoutAuthorizedAccessCheck();

    A withCustomProfile(MailboxProfile profile);

    /**
     * A folder checked once, at the next run only.
     */
    A withPendingAccessCheck(long folderId);

    A withPermissionCheck(Permission permission);

    /**
     * Runs the checks, then the runnable.
     */
    A doAction(ThrowingRunnable runnable) throws AccessibilityException;

    /**
     * Runnable that may throw {@link AccessibilityException}.
     */
    interface ThrowingRunnable {

        /**
         * @throws AccessibilityException if something isn't accessible
         */
        void run() throws AccessibilityException;
    }
}
