/*
 * Runs access checks for a mailbox session as a chain. Each method builds a one-off access object,
 * which throws AccessibilityException on failure, and then returns this so that calls can be
 * chained. The first failing check ends the chain, so the checks after it in the same chain never
 * run. The session can be replaced between checks, while the context and data manager stay fixed.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AuthAccess;
import ru.pelraro.logic.content.DataManagerAccess;
import ru.pelraro.logic.content.FolderAccess;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.PermissionAccess;
import ru.pelraro.logic.content.PinAccess;

public class AccessChecker {

    private final Context context;
    private final MailContentApi dataManager;
    /**
     * Not final because setSession replaces it. Every later checkAuth or checkFolders call uses
     * the new session.
     */
    private MailboxContext session;

    public AccessChecker(Context context, MailboxContext session, MailContentApi dataManager) {
        this.context = context;
        this.session = session;
        this.dataManager = dataManager;
    }

    /**
     * Replaces the session used by subsequent checks.
     *
     * @param session - new session to check
     */
    void setSession(MailboxContext session) {
        this.session = session;
    }

    public AccessChecker checkAuth() throws AccessibilityException {
        new AuthAccess(context, session).verifyProfile();
        return this;
    }

    public AccessChecker checkFolders(MailBoxFolder... folders) throws AccessibilityException {
        // Null entries are skipped, and an empty array passes. Folders are checked in order, and
        // the first failing folder stops the loop.
        for (MailBoxFolder folder : folders) {
            if (folder != null) {
                new FolderAccess(session, folder).checkAccess();
            }
        }
        return this;
    }

    public AccessChecker checkPin() throws AccessibilityException {
        new PinAccess(context).ensurePinValid();
        return this;
    }

    public AccessChecker checkPermissions(Permission... permissions) throws AccessibilityException {
        // Arrays.asList wraps the varargs array in a fixed-size list view rather than copying it.
        return checkPermissions(Arrays.asList(permissions));
    }

    public AccessChecker checkPermissions(List<Permission> permissions) throws AccessibilityException {
        new PermissionAccess(context, permissions).ensureGranted();
        return this;
    }

    public AccessChecker checkDataManager() throws AccessibilityException {
        new DataManagerAccess(dataManager).ensureReady();
        return this;
    }

}
