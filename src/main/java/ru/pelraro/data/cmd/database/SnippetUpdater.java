/*
 * Fills a message's empty snippet from the plain-text body of its content, cut to at most
 * maxLength characters, and saves the message through the DAO. A snippet that is already present
 * is never overwritten, and an empty body leaves the message untouched and unsaved.
 */
package ru.pelraro.data.cmd.database;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;

class SnippetUpdater {

    private final int maxLength;
    private final Dao<MailMessage, Integer> dao;
    private final MailMessageContent content;

    SnippetUpdater(Dao<MailMessage, Integer> dao, MailMessageContent content, int maxLength) {
        this.dao = dao;
        this.content = content;
        this.maxLength = maxLength;
    }

    void fillSnippet(MailMessage mailMessage) throws SQLException {
        String bodyPlain = this.content.getBodyPlain();
        if (TextUtils.isEmpty(mailMessage.getSnippet()) && !TextUtils.isEmpty(bodyPlain)) {
            // With maxLength 100 and a 250-character body, the first 100 characters are kept; a
            // 40-character body is kept whole.
            final int length = Math.min(maxLength, bodyPlain.length());
            mailMessage.setSnippet(bodyPlain.substring(0, length));
            dao.update(mailMessage);
        }
    }
}
