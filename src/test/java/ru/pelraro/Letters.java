/*
 * Test helpers that call the data manager as the screens do and then run MainLooper.waitFor, with
 * 30_000 as its limit, until the expected data arrives. load and first subscribe a Listener to a
 * LoaderObserver, call reload, wait, and then unsubscribe. content waits on a content callback.
 * send passes the prepared letter to SendMailService, and waitForTheOutbox waits until that
 * service's static running field is null.
 */
package ru.pelraro;

import static org.junit.Assert.fail;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.cmd.sendmessage.SendMessageReason;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.RefreshResult;
import ru.pelraro.logic.content.TripleFlags;
import ru.pelraro.logic.content.VisitableEntity;
import ru.pelraro.logic.content.ItemBatch;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.header.HeaderInfoFactory;
import ru.pelraro.logic.observer.LoaderObserver;
import ru.pelraro.logic.sendmessage.SendMailService;
import ru.pelraro.ui.fragments.mailbox.newmail.HtmlBodyFactory;

/**
 * A folder's letters as the letter list screen gets them, a letter's content as the reading screen
 * loads it, and a new letter as the write screen sends it, through the data manager.
 */
public final class Letters {

    private Letters() {
    }

    /**
     * The folder's letters, refreshed from the server, once there are some.
     */
    public static List<MailMessage> load(CommonDataManager dataManager, long folder) throws Exception {
        // The holder carries null callbacks, and the default condition is met as soon as any
        // letter has been delivered.
        return load(dataManager, new AccessCallBackHolder(null, null), folder, letters -> !letters.isEmpty());
    }

    /**
     * The folder's letters through the data manager's use case, refreshed from the server, once they
     * fulfil the condition.
     */
    public static List<MailMessage> load(CommonDataManager dataManager, AccessCallBackHolder holder, long folder,
                                         Predicate<List<MailMessage>> until) throws Exception {
        // The list starts empty rather than null, so the condition can be tested before any data
        // arrives.
        AtomicReference<List<MailMessage>> letters = new AtomicReference<>(new ArrayList<>());
        LoaderObserver<Long, List<VisitableEntity<?>>> observer = dataManager.createMailItemsUseCase(holder, folder, false);
        observer.subscribe(callback -> callback.call(new Listener<List<VisitableEntity<?>>>() {
            public void onData(List<VisitableEntity<?>> data) {
                List<MailMessage> loaded = new ArrayList<>();
                // Every item must be a MailMessage or the cast throws, and each delivery replaces
                // the whole list instead of adding to it.
                for (VisitableEntity<?> item : data) {
                    loaded.add((MailMessage) item);
                }
                letters.set(loaded);
            }
        }));
        // Reload is called after subscribe, so the listener is already in place when the refreshed
        // data comes.
        observer.reload();
        MainLooper.waitFor(30_000, () -> until.test(letters.get()));
        observer.unsubscribe();
        // Returns the list that was delivered last before unsubscribe.
        return letters.get();
    }

    /**
     * The first item of the observer's batches that fulfils the condition, as the lists get it.
     */
    public static <T extends MailItem<?>> T first(LoaderObserver<?, ItemBatch<T>> observer, Predicate<T> condition)
            throws Exception {
        AtomicReference<T> first = new AtomicReference<>();
        observer.subscribe(callback -> callback.call(new Listener<ItemBatch<T>>() {
            public void onData(ItemBatch<T> data) {
                for (T item : data.getItems()) {
                    if (condition.test(item)) {
                        // compareAndSet keeps only the first match ever seen: in a batch a, b, c
                        // where b and c match, b is kept, and later batches cannot replace it.
                        first.compareAndSet(null, item);
                    }
                }
            }
        }));
        observer.reload();
        MainLooper.waitFor(30_000, () -> first.get() != null);
        observer.unsubscribe();
        return first.get();
    }

    /**
     * Gives one subject per letter in the same order, and an empty list gives an empty list.
     */
    public static List<String> subjects(List<MailMessage> letters) {
        List<String> subjects = new ArrayList<>();
        for (MailMessage letter : letters) {
            subjects.add(letter.getSubject());
        }
        return subjects;
    }

    /**
     * The letter's content as the reading screen loads it.
     */
    public static MailMessageContent content(CommonDataManager dataManager, MailMessage letter) throws Exception {
        // A one-element array lets the callback lambda set the result.
        final MailMessageContent[] content = new MailMessageContent[1];
        // Both the formatted HTML and AMP content types are requested, and the banners passed to
        // onContentLoaded are ignored.
        dataManager.loadMessageContent(new AccessCallBackHolder(null, null), HeaderInfoFactory.fromMessage(letter),
                RequestInitiator.MANUAL, callback -> callback.call(new MailContentApi.ContentBannersCallback() {
                    public void onContentLoaded(MailMessageContent loaded, BannersContent top, BannersContent bottom) {
                        content[0] = loaded;
                    }

                    // A load error fails the test with an AssertionError raised inside the
                    // callback.
                    public void onLoadError(boolean retry) {
                        fail("the letter did not load");
                    }
                }), SelectMailContent.ContentType.FORMATTED_HTML, SelectMailContent.ContentType.AMP);
        MainLooper.waitFor(30_000, () -> content[0] != null);
        return content[0];
    }

    /**
     * A new letter of the login as the write screen hands it on: stored by the data manager, then given
     * to the outbox.
     */
    public static void send(Context context, CommonDataManager dataManager, String login, String to, String subject,
                            String body) {
        SendMessagePersistParamsImpl letter = SendMessagePersistParamsImpl.createInstance();
        letter.setTo(to);
        letter.setSubject(subject);
        letter.setMessageBodyPlain(body);
        // The HTML body is the plain body wrapped in a single paragraph.
        letter.setMessageBodyHtml("<p>" + body + "</p>");
        letter.setLogin(login);
        letter.setSendMessageType(SendMessageType.NEW_MAIL);
        letter.setSendMessageReason(SendMessageReason.NEW_MAIL);
        // The factory is stored by its enum name, as a string.
        letter.setHtmlBodyFactory(HtmlBodyFactory.NEW_MAIL_FRAGMENT.name());
        letter.setTransactionCategory(MailItemTransactionCategory.NO_CATEGORIES);
        // This call returns without waiting, and the outbox starts only from onMessagePrepared, so
        // callers follow it with waitForTheOutbox.
        dataManager.sendMessage(letter, callback -> callback.call(new MailContentApi.SendResultCallback() {
            public void onMessagePrepared(SendMessagePersistParamsImpl prepared) {
                SendMailService.start(context, prepared);
            }

            public void onAttachNotFound() {
                fail("the letter was not queued");
            }
        }));
    }

    /**
     * A loader's listener that takes the data alone.
     */
    /**
     * Runs the main looper until the outbox's run has ended there.
     */
    public static void waitForTheOutbox() throws Exception {
        // running is read as a static field through get(null), and the wait ends once it is null.
        Field running = SendMailService.class.getDeclaredField("running");
        running.setAccessible(true);
        MainLooper.waitFor(30_000, () -> running.get(null) == null);
    }

    /**
     * Every callback other than onData has an empty body, so subclasses need to supply only
     * onData.
     */
    public abstract static class Listener<R> implements LoaderObserver.LoaderListener<R> {
        public void onResult(RefreshResult refreshResult) {
        }

        public void onRetry() {
        }

        public void onSuccess(long size) {
        }

        public void onExtras(TripleFlags extras) {
        }

        public void onHasMore(boolean hasMore) {
        }

        public void onLoading(boolean loading) {
        }
    }
}
