/*
 * Lists the upgrade steps as graph edges for MigrationFactory, each edge going from one version to
 * the next. createMigration can then chain the steps between any two versions in this range.
 */
package ru.pelraro.data.migration;

import android.content.Context;

/**
 * The upgrade steps of the mail database, one version each, in the order their contents need:
 * the send parameters table is rebuilt before columns are added to it, the configuration columns
 * are added before the configuration tables are dropped, and the mail tables are rebuilt after the
 * transaction category and letter date steps and before the notification columns.
 */
public class MailDatabaseMigration extends MigrationFactory {

    public static final int FIRST_UPGRADABLE_VERSION = 146;

    public MailDatabaseMigration(Context context) {
        super(context);
    }

    @Override
    protected void collectMigrations(Builder builder) {
        // A step's versions follow from its place in this list. A new step therefore goes at the
        // end, with DATABASE_VERSION raised by one; inserting a step higher up would renumber
        // every step after it.
        int v = FIRST_UPGRADABLE_VERSION;
        // Java evaluates the arguments left to right, so each call gets v and v plus one and
        // leaves v raised. This first call adds 146 to 147, and the seventeenth adds 162 to 163.
        builder.add(new From146To147(getContext()), v, ++v);
        builder.add(new BlindCopyMigration(), v, ++v);
        builder.add(new ClearFormattedBodyMigration(), v, ++v);
        builder.add(new TransactionCategoryMigration(), v, ++v);
        builder.add(new LetterDateResetMigration(), v, ++v);
        builder.add(new MailTablesMigration(), v, ++v);
        builder.add(new NotificationSmartReplyMigration(), v, ++v);
        builder.add(new ProfileDataMigration(), v, ++v);
        builder.add(new SendParametersMigration(), v, ++v);
        builder.add(new SendDateMigration(), v, ++v);
        builder.add(new SendErrorMessageMigration(), v, ++v);
        builder.add(new SenderValidatorMigration(), v, ++v);
        builder.add(new BehaviorNameMigration(), v, ++v);
        builder.add(new SendApiFlagMigration(), v, ++v);
        builder.add(new ClearConfigurationMigration(getContext()), v, ++v);
        builder.add(new PushFilterStateMigration(), v, ++v);
        builder.add(new PushSoundMigration(getContext()), v, ++v);
    }
}
