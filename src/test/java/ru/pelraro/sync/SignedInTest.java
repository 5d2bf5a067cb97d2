/*
 * Reads shared by the outbox and sync tests on top of SignedIn's app, server calls and tokens: the
 * outbox as DAO rows, a pending scheduler job by id, a subject's presence in a user's server
 * folder, and a letter sent through the server's own route as another user.
 */
package ru.pelraro.sync;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;

import java.net.URLEncoder;
import java.util.List;

import ru.pelraro.SignedIn;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;

/**
 * What the tests of the outbox and the background sync read from the server, the outbox and the job
 * scheduler, with alice logged in.
 */
abstract class SignedInTest extends SignedIn {

    List<SendMessagePersistParamsImpl> outbox() throws Exception {
        // Each call queries the table anew, so polling lambdas see the outbox as it stands at that
        // moment; an empty list means nothing is left to send.
        return MailContentProvider.<SendMessagePersistParamsImpl, Long>getDao(app, SendMessagePersistParamsImpl.class).queryForAll();
    }

    /**
     * The job of this id that the app left with the system, or null.
     */
    JobInfo pendingJob(int id) {
        // Returns null when no job with that id is pending, which the tests use both to wait for a
        // job and to assert its absence.
        return app.getSystemService(JobScheduler.class).getPendingJob(id);
    }

    /**
     * Whether the server holds a letter with this subject in the user's folder.
     */
    boolean onServer(String login, String folder, String subject) throws Exception {
        // The folder arrives as a string and is parsed here; a non-numeric folder throws
        // NumberFormatException instead of returning false.
        return serverLetter(login, Long.parseLong(folder), subject) != null;
    }

    /**
     * A letter sent by another user through the server's own send route.
     */
    void sendAs(String login, String to, String subject) throws Exception {
        // The form fields are URL-encoded because the addresses and subjects contain characters
        // such as '@' and spaces; the body text is fixed.
        call("/api/v1/messages/send", "token=" + token(login) + "&to=" + URLEncoder.encode(to, "UTF-8") + "&subject="
                + URLEncoder.encode(subject, "UTF-8") + "&body.text=Hello");
    }
}
