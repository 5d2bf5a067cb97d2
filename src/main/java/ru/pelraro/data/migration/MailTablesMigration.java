/*
 * Groups the creation of three mail tables into one migration sequence, registering the filters,
 * notification and mail message migrations in that order. Each nested class passes its table name
 * to TableMigration and supplies the CREATE statement for that table.
 */
package ru.pelraro.data.migration;

public class MailTablesMigration extends MigrationSequence {
    public MailTablesMigration() {
        addMigration(new FiltersTable());
        addMigration(new NotificationTable());
        addMigration(new MailMessageTable());
    }

    private static class MailMessageTable extends TableMigration {

        public MailMessageTable() {
            super("mail_message");
        }

        @Override
        public String getCreateTableSql() {
            // IF NOT EXISTS turns this into a no-op on a database that already has the table. id
            // is the local autoincrement key, while account and _id together must be unique, so
            // one server id can appear once per account.
            return "CREATE TABLE IF NOT EXISTS `mail_message` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , "
                    + "`account` VARCHAR , `from_full` VARCHAR , `author` VARCHAR , "
                    + "`date` BIGINT , `mFolder` BIGINT , `from_full_index` VARCHAR , "
                    + "`has_attach` SMALLINT , `has_content` SMALLINT , `_id` VARCHAR , "
                    + "`is_flagged` SMALLINT , `is_forwarded` SMALLINT , `is_new` SMALLINT , "
                    + "`is_replied` SMALLINT , `changes` INTEGER , `mail_thread_id` VARCHAR , "
                    + "`priority` VARCHAR , `snippet` VARCHAR , `snippet_index` VARCHAR , "
                    + "`theme` VARCHAR , `theme_index` VARCHAR , `transaction_category` VARCHAR , "
                    + "`to_full_index` VARCHAR , `to_full` VARCHAR , UNIQUE (`account`,`_id`) ) ";
        }
    }

    private static class NotificationTable extends TableMigration {

        public NotificationTable() {
            super("notification");
        }

        @Override
        public String getCreateTableSql() {
            // Here _id is the autoincrement key, and uniqueness is on message_id with profile_id,
            // unlike the key naming in mail_message.
            return "CREATE TABLE IF NOT EXISTS `notification` (`folder_id` BIGINT , `has_attachments`"
                    + " SMALLINT , `_id` INTEGER PRIMARY KEY AUTOINCREMENT , `important` SMALLINT , `message_id`"
                    + " VARCHAR , `sender` VARCHAR , `snippet` VARCHAR , `subject` VARCHAR , "
                    + "`thread_has_multiple_messages` SMALLINT , `thread_id` VARCHAR , `time` BIGINT , "
                    + "`profile_id` VARCHAR , UNIQUE (`message_id`,`profile_id`) ) ";
        }
    }

    private static class FiltersTable extends TableMigration {

        public FiltersTable() {
            super("filters_table");
        }

        @Override
        public String getCreateTableSql() {
            // Same key layout as mail_message: a local autoincrement id, plus account with _id as
            // a unique pair.
            return "CREATE TABLE IF NOT EXISTS `filters_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `account` VARCHAR , "
                    + "`dest_folder` BIGINT , `dest_folder_name` VARCHAR , `is_enabled`"
                    + " SMALLINT , `_id` VARCHAR , `mark_read` SMALLINT , `order_index`"
                    + " INTEGER , UNIQUE (`account`,`_id`) ) ";
        }
    }
}
