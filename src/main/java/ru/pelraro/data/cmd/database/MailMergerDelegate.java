/*
 * Narrows the message merge to one folder in two places: the condition gains a folder test, and
 * every message written is stamped with the folder id first. The base class embeds buildWhere in
 * its range reads, counts and deletes, so all of them stay inside the folder.
 */
package ru.pelraro.data.cmd.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;

/**
 * The message merge of one folder of the account: the container is the folder's messages, and
 * the messages added are stored in that folder.
 */
public class MailMergerDelegate extends MailMessagesMerger {

    private final Long folderId;

    public MailMergerDelegate(Dao<MailMessage, Integer> messageDao, Dao<MailMessageContent, Integer> contentDao,
                              Dao<MailThreadRepresentation, Integer> representationDao, Dao<MailThread, Integer> threadDao,
                              String account, Long folderId, String fromId, String toId) {
        super(messageDao, contentDao, representationDao, threadDao, account, fromId, toId);
        this.folderId = folderId;
    }

    public Long getFolderId() {
        return folderId;
    }

    @Override
    Where<MailMessage, Integer> buildWhere() throws SQLException {
        // ANDs the folder test onto the base condition's account test.
        return super.buildWhere().and().eq(MailMessage.COL_NAME_FOLDER, folderId);
    }

    @Override
    public void addMessage(MailMessage element, int position) {
        // The folder is set before the base insert, so the row lands in this folder whatever
        // folder the server item held.
        element.setFolderId(folderId);
        super.addMessage(element, position);
    }

    @Override
    public void replaceMessage(MailMessage newElement, MailMessage oldElement, int position) {
        // A replaced row is moved into this folder the same way before the base update.
        newElement.setFolderId(folderId);
        super.replaceMessage(newElement, oldElement, position);
    }
}
