/*
 * Checks the data manager's basic mail calls against the server: folder listing, inbox listing,
 * reading a letter's body, and sending a letter. The reads go through getFolders and the Letters
 * helpers and poll with MainLooper.waitFor until the data has loaded. The send is confirmed on the
 * server itself, in the recipient's folder 0 and in the sender's folder 500000.
 */
package ru.pelraro.mailbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.pelraro.Letters;
import ru.pelraro.MainLooper;
import ru.pelraro.SignedIn;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AccessCallBackHolder;

/**
 * The mail jobs of a logged-in account through the data manager, as the mail screens call it,
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MailJobsTest extends SignedIn {

    @Test
    public void listsTheFolders() throws Exception {
        // One holder serves both the wait and the read that follows it.
        AccessCallBackHolder holder = new AccessCallBackHolder(null, null);
        // getFolders is polled until it returns a non-empty list, and is then called once more to
        // read the names.
        MainLooper.waitFor(30_000, () -> !dataManager.getFolders(holder).isEmpty());
        List<String> names = new ArrayList<>();
        for (MailBoxFolder folder : dataManager.getFolders(holder)) {
            names.add(folder.getName());
        }
        // The name list is the failure message, so a failing run shows the folders that came. At
        // least seven folders are needed, with Work and Private among them.
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Work", "Private")) && names.size() >= 7);
    }

    @Test
    public void listsTheInboxLetters() throws Exception {
        List<MailMessage> inbox = loadInbox();
        // The order is part of the check: "Lunch on Friday?" must come before "Quarterly report".
        assertEquals(Arrays.asList("Lunch on Friday?", "Quarterly report"), Letters.subjects(inbox));
    }

    @Test
    public void readsALettersBody() throws Exception {
        MailMessage letter = loadInbox().get(0);
        MailMessageContent content = Letters.content(dataManager, letter);
        // The body itself is the failure message, so a mismatch shows the text that was read.
        assertTrue(content.getBodyPlain(), content.getBodyPlain().contains("shall we have lunch on Friday at noon?"));
    }

    @Test
    public void sendsALetterToBob() throws Exception {
        Letters.send(app, dataManager, "alice@example.com", "bob@example.com", "Minutes of today", "The minutes are below.");
        // The wait polls the recipient's folder 0. The sender's folder 500000 is then expected to
        // hold the letter too, with no wait of its own.
        MainLooper.waitFor(30_000, () -> serverLetter("bob@example.com", 0, "Minutes of today") != null);
        assertNotNull(serverLetter("alice@example.com", 500000, "Minutes of today"));
    }

    /**
     * The inbox's letters as the letter list screen gets them; alice's inbox holds two letters, the list
     * may show the first before the second.
     */
    private List<MailMessage> loadInbox() throws Exception {
        // The predicate keeps Letters.load waiting until at least two letters are in the list, so
        // a list holding only the first does not end the load.
        return Letters.load(dataManager, new AccessCallBackHolder(null, null), 0, letters -> letters.size() >= 2);
    }
}
