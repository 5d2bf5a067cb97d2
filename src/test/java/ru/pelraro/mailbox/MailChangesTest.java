package ru.pelraro.mailbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.pelraro.Letters;
import ru.pelraro.MainLooper;
import ru.pelraro.ScheduledJobs;
import ru.pelraro.SignedIn;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.ContentBuilder;
import ru.pelraro.logic.content.EditOperationContextImpl;
import ru.pelraro.logic.content.EditorFactory;

/**
 * Changes of a logged-in account's letters made through the data manager, as the letter screens
 * make them, reaching the stand-in server through the app's offline sync job.
 */
@RunWith(RobolectricTestRunner.class)
public class MailChangesTest extends SignedIn {

    private static final long INBOX = 0;
    private static final long WORK = 1;
    private static final long SPAM = 950;
    private static final long TRASH = 500002;

    @Before
    public void loadTheFolders() throws Exception {
        // A move checks its target among the account's folders, so they are loaded first.
        MainLooper.waitFor(30_000, () -> dataManager.getFolders(new AccessCallBackHolder(null, null)).size() > 2);
    }

    @Test
    public void marksALetterReadAndFlagged() throws Exception {
        MailMessage letter = Letters.load(dataManager, INBOX).get(0);
        edit(letter).mark(MarkOperation.UNREAD_UNSET);
        edit(letter).mark(MarkOperation.FLAG_SET);
        untilSynced(() -> {
            JSONObject flags = serverLetter(INBOX, letter.getSubject()).getJSONObject("flags");
            return !flags.getBoolean("unread") && flags.getBoolean("flagged");
        });
    }

    @Test
    public void movesALetterToAFolder() throws Exception {
        MailMessage letter = Letters.load(dataManager, INBOX).get(0);
        edit(letter).moveToFolder(WORK);
        untilSynced(() -> serverLetter(WORK, letter.getSubject()) != null);
        assertNull(serverLetter(INBOX, letter.getSubject()));
    }

    /**
     * The letter list's delete: into the trash.
     */
    @Test
    public void deletesALetterIntoTheTrash() throws Exception {
        MailMessage letter = Letters.load(dataManager, INBOX).get(0);
        edit(letter).moveToFolder(TRASH);
        untilSynced(() -> serverLetter(TRASH, letter.getSubject()) != null);
        assertNull(serverLetter(INBOX, letter.getSubject()));
    }

    @Test
    public void marksALetterAsSpam() throws Exception {
        MailMessage letter = Letters.load(dataManager, INBOX).get(0);
        edit(letter).markSpam();
        untilSynced(() -> serverLetter(SPAM, letter.getSubject()) != null);
        assertNull(serverLetter(INBOX, letter.getSubject()));
    }

    /**
     * A thread with a reminder moved into the trash, which holds no reminders, loses its reminder.
     */
    @Test
    public void aThreadDeletedIntoTheTrashLosesItsReminder() throws Exception {
        MailThreadRepresentation thread = Letters.first(dataManager.getThreadRepresentations(new AccessCallBackHolder(null, null), INBOX, true),
                item -> true);
        MailMessage letter = Letters.first(dataManager.createThreadMessageListUseCase(new AccessCallBackHolder(null, null),
                thread.getMailThread().getId(), false), item -> true);
        dataManager.snooze(letter.getId(), System.currentTimeMillis() + 86_400_000L);
        MainLooper.waitFor(30_000, () -> threadSnooze(letter) != 0);
        new EditorFactory.ThreadEditorFactory(letter.getMailThreadId(), new EditOperationContextImpl()).edit(dataManager)
                .moveToFolder(TRASH);
        MainLooper.waitFor(30_000, () -> threadSnooze(letter) == 0);
    }

    /**
     * A move to a folder the app does not hold is refused on the device: the letter stays where it
     * is, so nothing is left for the sync to send.
     */
    @Test
    public void refusesAMoveToAnUnknownFolder() throws Exception {
        MailMessage letter = Letters.load(dataManager, INBOX).get(0);
        boolean[] completed = {false};
        edit(letter).withHandler(callback -> callback.call(() -> completed[0] = true)).moveToFolder(777);
        MainLooper.waitFor(30_000, () -> completed[0]);
        assertEquals(INBOX, MailContentProvider.getMailsDao(app).queryBuilder().where().eq("_id", letter.getId())
                .queryForFirst().getFolderId());
    }

    /**
     * The letter's editor as the letter screens get it.
     */
    private ContentBuilder<?> edit(MailMessage letter) {
        return new EditorFactory.MailsEditorFactory(new String[] {letter.getId()}, new ArrayList<>()).edit(dataManager);
    }

    /**
     * The reminder time of the letter's thread as the device keeps it; 0 for none.
     */
    private long threadSnooze(MailMessage letter) throws Exception {
        return MailContentProvider.getDao(app, MailThread.class).queryBuilder().where().eq("_id", letter.getMailThreadId())
                .queryForFirst().getSnoozeDate();
    }

    /**
     * Runs the main looper and the jobs the app scheduled until the server's state fulfils the
     * condition.
     */
    private void untilSynced(Callable<Boolean> condition) throws Exception {
        MainLooper.waitFor(30_000, () -> {
            ScheduledJobs.runPending(app);
            return condition.call();
        });
    }

    private static JSONObject serverLetter(long folder, String subject) throws Exception {
        return serverLetter("alice@example.com", folder, subject);
    }
}
