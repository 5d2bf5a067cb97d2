/*
 * Adds a path_to_prefetch column to four attachment tables and fills it for every existing row
 * with a relative path derived from the owning message content. Tables are processed one after
 * another in enum declaration order. Each constant supplies its column names, the query for its
 * rows and how a row's hash is taken. The hash, the message's account, sender and id, and the
 * attachment name make up the stored path.
 */
package ru.pelraro.data.migration;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.sql.SQLException;

import ru.pelraro.utils.FileUtils;
import ru.pelraro.utils.Md5Utils;

public class From146To147 extends ContextMigration implements Migration {

    public From146To147(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        // An exception from one table, such as an attachment without a content row, leaves the
        // tables after it without the new column.
        for (AttachMigration attachMigration : AttachMigration.values()) {
            attachMigration.alterTable(db);
        }
    }

    /**
     * Each constant names the primary key, table, attachment name and message content id columns
     * of one table. Only getHashcode and queryForAll differ between tables.
     */
    enum AttachMigration {
        //mail
        ATTACH("id", "mails_attachments", "name", "mMessageContent_id") {
            @Override
            int getHashcode(Cursor cursor) {
                final String downloadLink = cursor.getString(cursor.getColumnIndex("download_link"));
                if (downloadLink != null) {
                    return downloadLink.hashCode();
                }
                return (cursor.getString(cursor.getColumnIndex("account")) + cursor.getString(cursor.getColumnIndex("_id"))).hashCode();
            }

            @Override
            Cursor queryForAll(SQLiteDatabase db) {
                // Selects the extra columns getHashcode reads; getColumnIndex returns -1 for any
                // column left out of this list.
                return db.query(mTableName, new String[]{mIdColumn, mAttachNameColumnName, mMsgContentIdColumnName, "download_link", "account", "_id"}, null, null, null, null, null);
            }
        },
        ATTACH_LINK("_id", "mais_attachlinks", "name", "messageContent_id") {
            @Override
            int getHashcode(Cursor cursor) {
                final String downloadLink = cursor.getString(cursor.getColumnIndex("download_link"));
                return downloadLink != null ? downloadLink.hashCode() : 0;
            }

            @Override
            Cursor queryForAll(SQLiteDatabase db) {
                return db.query(mTableName, new String[]{mIdColumn, mAttachNameColumnName, mMsgContentIdColumnName, "download_link"}, null, null, null, null, null);
            }
        },
        //cloud
        ATTACH_CLOUD("_id", "mails_cloud_attachments", "file_name", "messageContent") {
            @Override
            int getHashcode(Cursor cursor) {
                String downloadLink = cursor.getString(cursor.getColumnIndex("download_link"));
                return downloadLink != null ? downloadLink.hashCode() : 0;
            }

            @Override
            Cursor queryForAll(SQLiteDatabase db) {
                return db.query(mTableName, new String[]{mIdColumn, mAttachNameColumnName, mMsgContentIdColumnName, "download_link"}, null, null, null, null, null);
            }
        },
        ATTACH_CLOUD_STOCK("_id", "mails_cloud_stock_attachments", "file_name", "messageContent") {
            @Override
            int getHashcode(Cursor cursor) {
                // The stock table hashes file_id in place of a download link.
                final String downloadLink = cursor.getString(cursor.getColumnIndex("file_id"));
                return downloadLink != null ? downloadLink.hashCode() : 0;
            }

            @Override
            Cursor queryForAll(SQLiteDatabase db) {
                return db.query(mTableName, new String[]{mIdColumn, mAttachNameColumnName, mMsgContentIdColumnName, "file_id"},null, null, null, null, null);
            }
        };

        /**
         * These names feed the shared queries below. Each queryForAll must select mIdColumn,
         * mAttachNameColumnName and mMsgContentIdColumnName so that alterTable can read them.
         */
        protected final String mIdColumn;

        protected final String mTableName;

        protected final String mAttachNameColumnName;

        protected final String mMsgContentIdColumnName;

        abstract int getHashcode(Cursor cursor);

        abstract Cursor queryForAll(SQLiteDatabase db);

        AttachMigration(String idColumn, String tableName, String attachNameColumnName, String msgContentIdColumnName) {
            mIdColumn = idColumn;
            mTableName = tableName;
            mAttachNameColumnName = attachNameColumnName;
            mMsgContentIdColumnName = msgContentIdColumnName;
        }

        public void alterTable(SQLiteDatabase db) {
            // The column starts as NULL on every row and is then filled row by row from the
            // cursor.
            db.execSQL("ALTER TABLE " + '`' + mTableName + '`' + " ADD COLUMN " + '`' + "path_to_prefetch" + '`' + " VARCHAR default NULL;");
            Cursor cursor = null;
            try {
                cursor = queryForAll(db);
                while (cursor.moveToNext()) {
                    final int hash = getHashcode(cursor);
                    final int messageId = cursor.getInt(cursor.getColumnIndex(mMsgContentIdColumnName));
                    final int id = cursor.getInt(cursor.getColumnIndex(mIdColumn));
                    String fileName = cursor.getString(cursor.getColumnIndex(mAttachNameColumnName));
                    update(db, id, fileName, messageId, hash);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        public void update(SQLiteDatabase db, Integer id, String fileName, Integer msgContentId, int hash) {
            Cursor message = null;
            try {
                // Finds the content row whose id column equals the attachment's content id,
                // limited to one row. That row supplies the account, the sender and the message
                // _id.
                message = db.query("mail_message_content", new String[]{"`from`", "account", "_id"}, "id = ?", new String[]{msgContentId.toString()}, null, null, null, "1");
                message.moveToFirst();
                // With the limit of one, the count is 0 or 1. Zero means no content row exists,
                // and the IllegalStateException ends the migration.
                if (message.getCount() == 1) {
                    String account = message.getString(message.getColumnIndex("account"));
                    String from = message.getString(message.getColumnIndex("from"));
                    String msgId = message.getString(message.getColumnIndex("_id"));
                    // Account and sender appear only as Md5Utils digests. The result reads
                    // accounts/<account digest>/attachments/<sender digest>/<msgId>/ and has no
                    // storage root.
                    String basePath = "accounts" + File.separator + Md5Utils.digest(account) + File.separator + "attachments" + File.separator + Md5Utils.digest(from) + File.separator + msgId + File.separator;
                    String prefetchFile = buildPrefetchFile(basePath, fileName, String.valueOf(hash)).getPath();
                    ContentValues values = new ContentValues();
                    values.put("path_to_prefetch", prefetchFile);
                    db.update(mTableName, values, "`" + mIdColumn + "` = ?", new String[]{String.valueOf(id)});
                } else {
                    throw new IllegalStateException("No msg content for an attachment");
                }
            } finally {
                if (message != null) {
                    message.close();
                }
            }
        }

        /**
         * Prefixes the local file name with the hash string. For hash -17 and local name n the
         * file is basePath/-17n, so a negative hash keeps its minus sign.
         */
        private static File buildPrefetchFile(String basePath, String realFileName, String spHashcode) {
            if (basePath != null) {
                String localName = FileUtils.toLocalFileName(realFileName);
                return new File(basePath, String.format("%s%s", String.valueOf(spHashcode), localName));
            }
            return null;
        }
    }
}
