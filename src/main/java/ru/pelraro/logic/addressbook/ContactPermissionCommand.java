/*
 * Checks, when run on the executor named "IPC", whether the READ_CONTACTS permission is granted
 * and whether the email given at construction belongs to a system contact. onExecute returns a
 * CheckResult that reports one of three outcomes: the permission is missing, the email was found,
 * or neither.
 */
package ru.pelraro.logic.addressbook;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.data.contact.Contact;
import ru.pelraro.data.contact.SystemContactsProviderHelper;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;

public class ContactPermissionCommand extends Command {
    /**
     * Android context used for contact access. The CommandContext parameters below shadow this
     * name, so the code refers to the field as this.context.
     */
    private Context context;

    public ContactPermissionCommand(Context context, String email) {
        super(email);
        this.context = context;
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext commandContext) {
        return commandContext.getExecutor("IPC");
    }

    @Override
    protected Object onExecute(CommandContext context) {
        return checkContact(context);
    }

    protected CheckResult checkContact(CommandContext context) {
        if (!isContactsPermissionGranted()) {
            return new CheckResult(true, false);
        }

        // Compares the params, cast to String, with each contact's email by exact, case-sensitive
        // equality; the first match returns found.
        for (Contact contact : SystemContactsProviderHelper.getSystemContacts(this.context, true, false)) {
            if (getParams() != null && ((String) getParams()).equals(contact.getEmail())) {
                return new CheckResult(false, true);
            }
        }

        return new CheckResult(false, false);
    }

    protected boolean isContactsPermissionGranted() {
        return Permission.READ_CONTACTS.isGranted(context);
    }

    /**
     * The results built in checkContact never set both flags to true.
     */
    public static class CheckResult {
        private final boolean permissionMissing;
        private final boolean found;

        public CheckResult(boolean permissionMissing, boolean found) {
            this.permissionMissing = permissionMissing;
            this.found = found;
        }

        public boolean isPermissionMissing() {
            return permissionMissing;
        }

        public boolean isFound() {
            return found;
        }
    }
}
