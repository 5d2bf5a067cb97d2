package ru.pelraro.mailbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.my.mail.R;

import ru.pelraro.Letters;
import ru.pelraro.MainLooper;
import ru.pelraro.Screens;
import ru.pelraro.ScheduledJobs;
import ru.pelraro.SignedIn;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.content.AccessCallBack;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessDeniedListener;
import ru.pelraro.logic.content.AccessRule;
import ru.pelraro.logic.content.ItemBatch;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.observer.LoaderObserver;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterItem;
import ru.pelraro.settings.SettingsScreen;
import ru.pelraro.ui.NewFilterActivity;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.fragments.mailbox.FilterParameters;

/**
 * Search, the locked folder's login and mail filters of a logged-in account, through the data
 * manager as the search, folder password and filter settings screens call it.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAndFoldersTest extends SignedIn {

    private static final long PRIVATE = 2;

    private final List<MailBoxFolder> deniedFolders = new ArrayList<>();

    @Test
    public void searchFindsTheServersMatchingLetters() throws Exception {
        assertEquals(Collections.singletonList("Lunch on Friday?"), search("lunch"));
    }

    @Test
    public void searchGoesThroughTheNewApiWhenItIsForced() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("force_new_send_api", true).commit();
        assertEquals(Collections.singletonList("Quarterly report"), search("quarterly"));
        assertTrue(server.log().contains("GET /api/v1/messages/search"));
    }

    @Test
    public void privateFolderOpensOnlyWithItsPassword() throws Exception {
        assertEquals(Collections.emptyList(), folderLetters(PRIVATE));
        assertEquals(PRIVATE, deniedFolders.get(0).getId().longValue());

        assertEquals("invalid password", folderLogin("wrong"));
        assertEquals("success", folderLogin("open-sesame"));
        assertEquals(Collections.singletonList("Surprise party"), folderLetters(PRIVATE));
    }

    /**
     * Saving a filter into the locked folder, on the filter screen over the inbox's list, asks for the folder's
     * password; once it is given and the screen left, the mail list's sidebar still marks the inbox as the folder
     * shown, not the locked one.
     */
    @Test
    public void theLockedFoldersPasswordGivenForAFilterLeavesTheListOnTheInbox() throws Exception {
        SlideStackActivity mailList = Screens.startAgain();
        Screens.waitFor(() -> Screens.findText(mailList.findViewById(R.id.recycler_view), "Lunch on Friday?"));
        // The filter screen as a contact's card starts it, for carol's letters.
        NewFilterActivity filter = (NewFilterActivity) Screens.start(new Intent(app.getString(R.string.action_add_filter))
                .putExtra("account_name", "alice@example.com").putExtra("from_emails", new String[]{"carol@example.net"}));
        filter.findViewById(R.id.moveTo).performClick();
        SettingsScreen.pick("Private");
        Screens.waitFor(() -> shadowOf(filter).getOptionsMenu().findItem(R.id.toolbar_action_save_filter).isEnabled());
        shadowOf(filter).clickMenuItem(R.id.toolbar_action_save_filter);

        View password = Screens.dialogView(filter, "FolderPassword");
        ((EditText) password.findViewById(R.id.text)).setText("open-sesame");
        Screens.findText(password, filter.getString(R.string.ok)).performClick();
        Screens.waitFor(() -> server.log().contains("folderlogin -> 200")
                && filter.getSupportFragmentManager().findFragmentByTag("tag_progress") == null);
        Screens.back(filter);

        assertEquals(Typeface.DEFAULT_BOLD, ((TextView) Screens.findText(Screens.sidebarRow(mailList, "Inbox"), "Inbox")).getTypeface());
        assertEquals(Typeface.DEFAULT, ((TextView) Screens.findText(Screens.sidebarRow(mailList, "Private"), "Private")).getTypeface());
    }

    @Test
    public void addedFilterIsOnTheServerAndListedBack() throws Exception {
        assertEquals("added []", addFilter("carol@example.net"));
        final boolean[] loaded = new boolean[1];
        dataManager.loadFilters(holder(), "alice@example.com", callback -> callback.call(() -> loaded[0] = true));
        MainLooper.waitFor(30_000, () -> loaded[0]);
        List<Filter> filters = dataManager.getFilters("alice@example.com");
        assertEquals(1, filters.size());
        assertEquals(1, filters.get(0).getDestFolder());
        assertEquals("carol@example.net", filters.get(0).getFrom().iterator().next().getValue());

        // A sender that has a filter already is named back to the screen.
        assertEquals("added [carol@example.net]", addFilter("carol@example.net"));
    }

    @Test
    public void folderPushFilterTurnedOffReachesTheServer() throws Exception {
        // The inbox's sync brings the folders' push filters and sends them to the server.
        folderLetters(0);
        MainLooper.waitFor(30_000, () -> server.log().contains(pushFilter(0, true)));
        // That sync marks the account's settings synced once the server took them; a mark made
        // before would be overwritten.
        MainLooper.waitFor(30_000, () -> MailContentProvider.getAccountDao(app).queryForId("alice@example.com")
                .isSettingsSynced());
        PushFilterItem inbox = pushFilters().get(PushFilter.Type.FOLDER).get(0);
        assertEquals(0L, inbox.getItemId().longValue());
        assertTrue(inbox.getState());

        dataManager.markFilter(inbox, false);
        // The settings go out by the push check job the mark schedules.
        MainLooper.waitFor(30_000, () -> ScheduledJobs.runPending(app) >= 0 && server.log().contains(pushFilter(0, false)));
        assertFalse(pushFilters().get(PushFilter.Type.FOLDER).get(0).getState());
    }

    /**
     * Adds a filter moving a sender's letters to Work, as the filter screen does; the outcome it is
     * told with the senders that had a filter already.
     */
    private String addFilter(String sender) throws Exception {
        final List<String> outcome = new ArrayList<>();
        dataManager.createFilter("alice@example.com", holder(), new FilterParameters.Builder()
                .setFroms(Collections.singletonList(sender)).setMoveFolderId(1).setMarkAsRead(true).build(),
                callback -> callback.call(new MailContentApi.FilterCallback() {
                    public void onSuccess(List<String> existInFolders) {
                        outcome.add("added " + existInFolders);
                    }

                    public void onError(List<String> existInFolders, String error) {
                        outcome.add("error " + existInFolders + " " + error);
                    }

                    public void onEmpty() {
                        outcome.add("empty");
                    }
                }));
        MainLooper.waitFor(30_000, () -> !outcome.isEmpty());
        return outcome.get(0);
    }

    /**
     * A folder's push filter of alice as the server's log shows the settings it got.
     */
    private static String pushFilter(long folder, boolean state) {
        return "{\"type\":\"FOLDER\",\"account\":\"alice@example.com\",\"id\":" + folder + ",\"state\":" + state + "}";
    }

    /**
     * The push filters as the push settings screen loads them.
     */
    private FilterAccessor pushFilters() throws Exception {
        final FilterAccessor[] filters = new FilterAccessor[1];
        dataManager.loadPushFilters(callback -> callback.call(new MailContentApi.FilterAccessCallback() {
            public void onError() {
                fail("the push filters did not load");
            }

            public void onSuccess(FilterAccessor accessor) {
                filters[0] = accessor;
            }
        }));
        MainLooper.waitFor(30_000, () -> filters[0] != null && !filters[0].get(PushFilter.Type.FOLDER).isEmpty());
        return filters[0];
    }

    /**
     * The subjects the data manager's search finds for a text, as the search screen shows them.
     */
    private List<String> search(String text) throws Exception {
        final List<String> subjects = new ArrayList<>();
        LoaderObserver<MailboxSearch, ItemBatch<MailMessage>> observer = dataManager.searchMessages(holder(),
                new MailboxSearch.Builder().setSearchText(text).build(), true, false);
        observer.subscribe(callback -> callback.call(new Letters.Listener<ItemBatch<MailMessage>>() {
            public void onData(ItemBatch<MailMessage> data) {
                subjects.clear();
                for (MailMessage letter : data.getItems()) {
                    subjects.add(letter.getSubject());
                }
            }
        }));
        observer.reload();
        MainLooper.waitFor(30_000, () -> !subjects.isEmpty());
        observer.unsubscribe();
        return subjects;
    }

    /**
     * The subjects of a folder's letters as the letter list gets them; none when the folder's
     * access is refused.
     */
    private List<String> folderLetters(long folder) throws Exception {
        final int denied = deniedFolders.size();
        return Letters.subjects(Letters.load(dataManager, holder(), folder,
                letters -> !letters.isEmpty() || deniedFolders.size() > denied));
    }

    /**
     * Logs into the private folder as the folder password dialog does; the outcome it is told.
     */
    private String folderLogin(String password) throws Exception {
        final List<String> outcome = new ArrayList<>();
        BaseMailboxContext context = ((BaseMailboxContext) dataManager.getMailboxContext()).copy();
        context.setMailboxId(PRIVATE);
        dataManager.loginToFolder(holder(), context, new AccessRule(PRIVATE, password), callback -> callback.call(
                new MailContentApi.ProfileCallback() {
                    public void onAccessDenied(MailboxProfile profile) {
                        outcome.add("access denied");
                    }

                    public void onSuccess() {
                        context.saveLogin(PRIVATE, password);
                        outcome.add("success");
                    }

                    public void onInvalidPassword() {
                        outcome.add("invalid password");
                    }

                    public void onCancelled() {
                        outcome.add("cancelled");
                    }

                    public void onError() {
                        outcome.add("error");
                    }
                }));
        MainLooper.waitFor(30_000, () -> !outcome.isEmpty());
        return outcome.get(0);
    }

    /**
     * A callback holder as a screen's, which notes the folders whose access is refused.
     */
    private AccessCallBackHolder holder() {
        return new AccessCallBackHolder(listener, null);
    }

    private final AccessDeniedListener listener = new AccessDeniedListener() {
        public void onAccessibilityException(AccessCallBack accessExecutor) {
        }

        public void onAuthAccessDenied(AccessCallBack accessExecutor, MailboxProfile profile) {
        }

        public void onCannotResolveFolder(AccessCallBack accessExecutor, long folderId) {
        }

        public void onDataManagerNotReady(AccessCallBack accessExecutor, MailContentApi dataManager) {
        }

        public void onPermissionDenied(AccessCallBack accessExecutor, List<Permission> permissions) {
        }

        public void onActivityNotResumed(AccessCallBack accessExecutor) {
        }

        public void onFolderAccessDenied(AccessCallBack accessExecutor, MailBoxFolder folder) {
            deniedFolders.add(folder);
        }

        public void onPinAccessDenied(AccessCallBack accessExecutor) {
        }
    };
}
