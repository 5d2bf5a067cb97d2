/*
 * Runs an access check in a fixed order: data manager, permissions, pin, auth, then folders, using
 * AccessChecker's checks. Every check except the permission check can be switched off. Folder ids
 * gathered through the add methods are resolved lazily into folders by the injected
 * FolderResolver, cached until the ids change, and each cached folder is checked on every run.
 * After each execute, whether it returns or throws, the excluded folder ids are cleared, while the
 * included ids and single excluded ids stay.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.Permission;

public class FolderSelectionCommand extends AccessChecker {

    private Set<Long> includedFolderIds = new HashSet<>();
    private Set<Long> excludedFolderIds = new HashSet<>();
    private Set<Long> excludedIds = new HashSet<>();
    private List<MailBoxFolder> folders = new ArrayList<>();
    private List<Permission> permissions = new ArrayList<>();

    /**
     * Set by every add method and cleared after resolving, so the resolver is called only when the
     * ids have changed.
     */
    private boolean needsResolve = true;
    private boolean checkStatus = true;
    private boolean checkAccount = true;
    private boolean checkFolder = true;
    private boolean checkExtra = true;
    private final FolderResolver resolver;

    public FolderSelectionCommand(Context context, MailboxContext mailboxContext, MailContentApi api, FolderResolver resolver) {
        super(context, mailboxContext, api);
        this.resolver = resolver;
    }

    void disableStatusCheck() {
        checkStatus = false;
    }

    void disableAccountCheck() {
        checkAccount = false;
    }

    public void disableFolderCheck() {
        checkFolder = false;
    }

    void disableExtraCheck() {
        checkExtra = false;
    }

    @Override
    protected void setSession(MailboxContext mailboxContext) {
        super.setSession(mailboxContext);
        // A new session turns the auth check back on, even if it was disabled for the previous
        // session.
        checkStatus = true;
    }

    public FolderSelectionCommand addIncludedIds(long... ids) {
        for (long id : ids) {
            includedFolderIds.add(id);
        }
        needsResolve = true;
        return this;
    }

    public FolderSelectionCommand addExcludedFolderIds(long... ids) {
        for (long id : ids) {
            excludedFolderIds.add(id);
        }
        needsResolve = true;
        return this;
    }

    public FolderSelectionCommand addExcludedId(long id) {
        excludedIds.add(id);
        needsResolve = true;
        return this;
    }

    public FolderSelectionCommand addPermission(Permission permission) {
        permissions.add(permission);
        return this;
    }

    public void execute() throws AccessibilityException {
        try {
            executeChecks();
        } finally {
            // The finally block clears the excluded folder ids even when a check throws.
            clearExcluded();
        }
    }

    private void executeChecks() throws AccessibilityException {
        if (checkExtra) {
            checkDataManager();
        }
        // The list is never reassigned, so this test always passes, and an empty list is still
        // handed to checkPermissions.
        if (permissions != null) {
            checkPermissions(permissions);
        }
        if (checkAccount) {
            checkPin();
        }
        if (checkStatus) {
            super.checkAuth();
        }
        if (checkFolder) {
            resolveFolders();
        }
    }

    private void resolveFolders() throws AccessibilityException {
        if (needsResolve) {
            folders.clear();
            if (hasFolderIds()) {
                // The ids to resolve are the included and excluded folder ids minus excludedIds.
                // For example, included {1,2}, excluded folders {3} and excludedIds {2} resolve
                // ids 1 and 3, so despite the name the excluded folder ids are checked.
                Set<Long> ids = new HashSet<>();
                ids.clear();
                ids.addAll(includedFolderIds);
                ids.addAll(excludedFolderIds);
                ids.removeAll(excludedIds);
                for (Long id : ids) {
                    MailBoxFolder folder = resolver.resolveFolder(id);
                    // Ids the resolver cannot map to a folder are skipped silently.
                    if (folder != null) {
                        folders.add(folder);
                    }
                }
            }
            needsResolve = false;
        }

        // The cached folders are checked on every run, even when nothing was resolved again.
        for (MailBoxFolder folder : folders) {
            super.checkFolders(folder);
        }
    }

    private boolean hasFolderIds() {
        return !includedFolderIds.isEmpty() || !excludedFolderIds.isEmpty();
    }

    private void clearExcluded() {
        // Clearing here does not set needsResolve, so the cache keeps folders from the cleared ids
        // until the next add call.
        excludedFolderIds.clear();
    }


    public interface FolderResolver {

        MailBoxFolder resolveFolder(long id) throws FolderResolveException;
    }

}
