package ru.pelraro.read;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncResult;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

import com.my.mail.R;

import local.push.LocalPushSender;
import ru.pelraro.Letters;
import ru.pelraro.MailApplication;
import ru.pelraro.Screens;
import ru.pelraro.SignedIn;
import ru.pelraro.StandInServer;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.config.InitConfigurationRepoManager;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.sync.PrefetcherSyncAdapter;
import ru.pelraro.ui.SearchActivity;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.attachmentsgallery.AttachmentGalleryActivity;
import ru.pelraro.ui.fragments.mailbox.AmpBridge;
import ru.pelraro.ui.readmail.ReadActivity;
import ru.pelraro.ui.readmail.ReadRegularActivity;
import ru.pelraro.ui.readmail.ReadSearchActivity;
import ru.pelraro.ui.writemail.ForwardActivity;
import ru.pelraro.ui.writemail.ReplyActivity;
import ru.pelraro.ui.writemail.WriteActivity;
import ru.pelraro.write.WriteScreenTest;

/**
 * The parts of a letter that its data turns on, as ivy (whose letters carry them) reads them after logging in on the
 * login screen: smart replies, the AMP body, cloud links with money and cloud-stock attachments, the sender's card,
 * pictures, the neighbours' prefetch and an invitation's thumbnail; her plain note shows none of them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LetterPartsTest.SyncRequests.class)
public class LetterPartsTest {

    private static final Account IVY = new Account("ivy@example.com", "com.my.mail");

    @Rule
    public StandInServer server = new StandInServer("auth", "mail_api", "new_mail_api", "config_content", "rb",
            "attach", "avatar");

    private SlideStackActivity mailList;

    @Before
    public void pointTheAppAtTheServer() {
        SyncRequests.requests.clear();
        server.pointAppAt(RuntimeEnvironment.getApplication());
    }

    /**
     * The letter comes with its push; the inbox's prefetch brings its body, and the prefetch after another letter is
     * read its smart replies. The letter shows them; the one tapped opens the reply with its text, which reaches
     * alice when sent.
     */
    @Test
    public void smartRepliesShowAndATappedOneIsSentAsTheReply() throws Exception {
        connectToWifi();
        logIn();
        push("Dinner on Saturday?");
        Screens.waitFor(() -> {
            SyncRequests.runPending(null);
            return storedSubjects().contains("Dinner on Saturday?");
        });
        open("A plain note").finish();
        Screens.waitFor(() -> {
            SyncRequests.runPending(null);
            return server.log().contains("/api/v1/messages/smartreplies");
        });

        ReadActivity reader = open("Dinner on Saturday?");
        View letter = reader.getMailViewFragment().getView();
        Screens.waitFor(() -> Screens.findText(letter, "Sorry, I can't.") != null);
        Screens.tap(letter, "Sounds great!");
        WriteActivity reply = Screens.next(ReplyActivity.class);
        Screens.waitFor(() -> Screens.findText(reply.getWindow().getDecorView(), "Sounds great!") != null);
        shadowOf(reply).clickMenuItem(R.id.toolbar_action_send);

        JSONObject sent = Screens.waitFor(() -> SignedIn.serverLetter("alice@example.com", 0, "Re: Dinner on Saturday?"));
        assertTrue(sent.toString(), body("alice@example.com", sent).getString("text").contains("Sounds great!"));
        Letters.waitForTheOutbox();
    }

    /**
     * The AMP letter's web view shows the AMP viewer, which the AmpBridge hands the AMP body.
     */
    @Test
    public void anAmpLetterShowsItsAmpBody() throws Exception {
        ReadActivity reader = open("Your order has shipped");
        AmpBridge bridge = Screens.waitFor(() -> (AmpBridge) shadowOf(webView(reader)).getJavascriptInterface("AmpBridge"));
        assertTrue(bridge.getAmpBody().contains("Your seeds are on their way"));
        assertTrue(ReadScreenTest.body(reader).contains("AmpBridge.getAmpBody()"));
        reader.finish();

        ReadActivity plain = open("A plain note");
        assertNull(shadowOf(webView(plain)).getJavascriptInterface("AmpBridge"));
    }

    /**
     * The letter's cloud links, its cloud-stock file and its money transfer show among its attachments; a tapped
     * link opens in the gallery; forwarded, the letter lists its links with their download address and expiry.
     */
    @Test
    public void cloudLinksMoneyAndCloudStockShowAndALinkOpens() throws Exception {
        // The device's storage has room for attachments.
        ShadowStatFs.registerStats("/", 100_000, 50_000, 50_000);
        ReadActivity reader = open("Holiday photos");
        View letter = reader.getMailViewFragment().getView();
        Screens.waitFor(() -> Screens.findText(letter, "beach") != null && Screens.findText(letter, "mountains") != null
                && Screens.findText(letter, "8.19 kB") != null);
        // The attachments' row swiped to its end, and back.
        RecyclerView attachments = letter.findViewById(R.id.attachments_gallery);
        Screens.waitFor(() -> showRow(attachments, attachments.getAdapter().getItemCount() - 1)
                && Screens.findText(letter, "120 \u20ac") != null);
        showRow(attachments, 0);
        Screens.tap(letter, "beach");
        AttachmentGalleryActivity gallery = Screens.next(AttachmentGalleryActivity.class);
        Screens.waitFor(() -> Screens.findText(gallery.findViewById(R.id.attach_pager), "beach.jpg") != null);
        gallery.finish();

        reader.findViewById(R.id.floating_menu_button).performClick();
        reader.findViewById(R.id.floating_menu_forward).performClick();
        WriteActivity forward = Screens.next(ForwardActivity.class);
        Screens.waitFor(() -> ((EditText) forward.findViewById(R.id.subject)).getText().length() > 0);
        WriteScreenTest.type(forward, R.id.to, "alice@example.com,");
        shadowOf(forward).clickMenuItem(R.id.toolbar_action_send);

        JSONObject sent = Screens.waitFor(() -> SignedIn.serverLetter("alice@example.com", 0, "Fwd: Holiday photos"));
        String html = body("alice@example.com", sent).getString("html");
        assertTrue(html, html.contains("mountains.jpg") && html.contains("/holiday-2026") && html.contains("12 Jan 2027"));
        Letters.waitForTheOutbox();
    }

    /**
     * Carol's five money transfers, the first one taken already, swiped through one by one: each fills the row, and the
     * list shows the fifth in the view that showed the first. The fifth still offers its cancel, whose tap asks to
     * confirm it.
     */
    @Test
    public void theLastOfSeveralMoneyTransfersOffersItsCancel() throws Exception {
        ReadActivity reader = open("Money for the trip");
        View letter = reader.getMailViewFragment().getView();
        RecyclerView attachments = letter.findViewById(R.id.attachments_gallery);
        Screens.waitFor(() -> attachments.getAdapter() != null && attachments.getAdapter().getItemCount() == 5);
        for (int i = 0; i < 5; i++) {
            int position = i;
            Screens.waitFor(() -> showRow(attachments, position) && attachments.findViewHolderForAdapterPosition(position) != null);
        }
        Screens.waitFor(() -> Screens.findText(letter, "50 \u20ac") != null);

        attachments.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.attachment_delete_btn).performClick();
        assertNotNull(Screens.dialogView(reader, "cancel_money"));
    }

    /**
     * A cloud link that the cloud keeps with no date to expire shows like the others.
     */
    @Test
    public void aCloudLinkWithoutADueDateShows() throws Exception {
        ShadowStatFs.registerStats("/", 100_000, 50_000, 50_000);
        ReadActivity reader = open("The lake");
        Screens.waitFor(() -> Screens.findText(reader.getMailViewFragment().getView(), "lake") != null);
    }

    /**
     * The shop's letter ends with its card: about and phone, and the button that adds it to the contacts (which the
     * device's contacts app answers); the plain note has none.
     */
    @Test
    public void theContactFooterShowsTheSendersCard() throws Exception {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName editor = new ComponentName("com.android.contacts", "com.android.contacts.activities.ContactEditorActivity");
        packages.addActivityIfNotPresent(editor);
        IntentFilter insert = new IntentFilter(Intent.ACTION_INSERT_OR_EDIT);
        insert.addCategory(Intent.CATEGORY_DEFAULT);
        insert.addDataType("vnd.android.cursor.item/contact");
        packages.addIntentFilterForActivity(editor, insert);

        ReadActivity reader = open("Your order has shipped");
        View letter = reader.getMailViewFragment().getView();
        Screens.waitFor(() -> Screens.findText(letter, reader.getString(R.string.add_to_contacts)) != null);
        String card = String.join("|", texts(letter));
        assertTrue(card, card.contains("Seeds and garden tools") && card.contains("10000000077"));
        reader.finish();

        ReadActivity plain = open("A plain note");
        assertNull(Screens.findText(plain.getMailViewFragment().getView(), reader.getString(R.string.add_to_contacts)));
    }

    /**
     * With pictures loaded never (the settings' choice), a letter with pictures offers to show them; the plain note
     * does not.
     */
    @Test
    public void aLetterWithPicturesOffersToShowThem() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("show_images_settings_pref", "NEVER").commit();
        ReadActivity reader = open("Garden pictures");
        Screens.waitFor(() -> reader.getMailViewFragment().getView().findViewById(R.id.show_images_layout).isShown());
        reader.finish();

        ReadActivity plain = open("A plain note");
        assertNotEquals(View.VISIBLE, plain.getMailViewFragment().getView().findViewById(R.id.show_images_layout).getVisibility());
    }

    /**
     * A letter found by search and read (the search's reader holds it alone): the prefetch that the system runs then
     * stores the bodies of its neighbours in its folder, the newer and the older letter.
     */
    @Test
    public void readingALetterStoresItsNeighboursBodies() throws Exception {
        connectToWifi();
        logIn();
        shadowOf(mailList).clickMenuItem(R.id.toolbar_action_search);
        SearchActivity search = Screens.next(SearchActivity.class);
        EditText field = search.findViewById(R.id.search_text);
        field.setText("holiday");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        Screens.tap(search.findViewById(R.id.fragment_container), "Holiday photos");
        ReadSearchActivity reader = Screens.next(ReadSearchActivity.class);
        Screens.waitFor(() -> !ReadScreenTest.body(reader).isEmpty());

        // The syncs that the read letter asked for.
        Screens.waitFor(() -> {
            SyncRequests.runPending("EXTRA_MESSAGE_ID");
            return storedSubjects().containsAll(Arrays.asList("Invitation: Team meeting", "Your order has shipped"));
        });
    }

    /**
     * The invitation's body begins with its calendar thumbnail; the plain note has none.
     */
    @Test
    public void anInvitationShowsItsThumbnail() throws Exception {
        ReadActivity reader = open("Invitation: Team meeting");
        Screens.waitFor(() -> ReadScreenTest.body(reader).contains("Team meeting, Monday 10:00"));
        reader.finish();

        ReadActivity plain = open("A plain note");
        assertTrue(ReadScreenTest.body(plain).contains("just a plain note."));
        assertTrue(!ReadScreenTest.body(plain).contains("calendar-thumbnail"));
    }

    /**
     * The reader's reply menu offers reply all for a letter to several (the invitation goes to ivy and alice), not for
     * the plain note to ivy alone.
     */
    @Test
    public void theReplyMenuOffersReplyAllForALetterToSeveral() throws Exception {
        ReadActivity reader = open("Invitation: Team meeting");
        reader.findViewById(R.id.floating_menu_button).performClick();
        Screens.waitFor(() -> reader.findViewById(R.id.floating_menu_reply_all).isShown());
        reader.finish();

        ReadActivity plain = open("A plain note");
        plain.findViewById(R.id.floating_menu_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(plain.findViewById(R.id.floating_menu_reply).isShown());
        assertTrue(!plain.findViewById(R.id.floating_menu_reply_all).isShown());
    }

    /**
     * Ivy logged in on the login screen, with the configuration that the app's start loads from the server, which
     * turns on the smart replies and AMP letters; her inbox shows.
     */
    private void logIn() throws Exception {
        if (mailList == null) {
            // The configuration check of the app's start, now answered by the server.
            // The configuration's menu promo over the first letter read pulses until it closes: its frames come as
            // time goes on, not all at once.
            ShadowChoreographer.setPaused(true);
            InitConfigurationRepoManager.getManager(RuntimeEnvironment.getApplication()).startCheck();
            Screens.waitFor(() -> ConfigurationProvider.getProvider(RuntimeEnvironment.getApplication()).getConfiguration()
                    .getAmpConfig().isEnabled());
            mailList = Screens.logIn("ivy@example.com", "ivy-pass");
            Screens.waitFor(() -> Screens.findText(mailList.getWindow().getDecorView(), "A plain note"));
        }
    }

    /**
     * Taps the letter in the mail list, scrolled row by row to it, and waits for the reading screen to show its
     * body.
     */
    private ReadActivity open(String subject) throws Exception {
        logIn();
        RecyclerView list = mailList.findViewById(R.id.recycler_view);
        int[] row = {0};
        Screens.waitFor(() -> Screens.findText(list, subject) != null
                || showRow(list, row[0]++ % list.getAdapter().getItemCount()) && Screens.findText(list, subject) != null);
        Screens.tap(list, subject);
        ReadActivity reader = Screens.next(ReadRegularActivity.class);
        Screens.waitFor(() -> !ReadScreenTest.body(reader).isEmpty());
        return reader;
    }

    /**
     * Scrolls the list to the row and draws the list, which lays the row out.
     */
    private static boolean showRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    /**
     * The push of ivy's letter, as the push service sends it when the letter arrives.
     */
    private static void push(String subject) throws Exception {
        Bundle push = new Bundle();
        push.putString("profile_id", IVY.name);
        push.putString("message_id", SignedIn.serverLetter(IVY.name, 0, subject).getString("id"));
        push.putString("folder_id", "0");
        push.putString("time", String.valueOf(System.currentTimeMillis()));
        push.putString("sender", "Alice Example <alice@example.com>");
        push.putString("subject", subject);
        MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
        assertTrue(LocalPushSender.send(app.getPushTransport().getToken(), push));
    }

    private static void connectToWifi() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
    }

    /**
     * The subjects of the letters whose bodies the app has stored.
     */
    private static List<String> storedSubjects() throws Exception {
        List<String> subjects = new ArrayList<>();
        for (MailMessageContent content : MailContentProvider.getMailsContentDao(RuntimeEnvironment.getApplication()).queryForAll()) {
            subjects.add(content.getSubject());
        }
        return subjects;
    }

    /**
     * The body of the user's letter as the stand-in server holds it.
     */
    private static JSONObject body(String login, JSONObject letter) throws Exception {
        return new JSONObject(SignedIn.call("/api/v1/messages/message?id=" + letter.getString("id") + "&token="
                + SignedIn.token(login), null)).getJSONObject("body").getJSONObject("body");
    }

    private static WebView webView(ReadActivity reader) {
        return Screens.find(reader.getMailViewFragment().getView(), WebView.class);
    }

    /**
     * The texts that the views under this one show.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Keeps every sync of the mailbox content that the app asks the system for (Robolectric keeps only the last),
     * and runs them as the system's sync manager does: through the prefetcher's sync adapter.
     */
    @Implements(ContentResolver.class)
    public static class SyncRequests extends ShadowContentResolver {

        private static final List<Bundle> requests = new CopyOnWriteArrayList<>();

        @Implementation
        protected static void requestSync(Account account, String authority, Bundle extras) {
            if ("com.my.mailbox.content".equals(authority) && IVY.equals(account)) {
                requests.add(extras);
            }
        }

        /**
         * Runs the syncs asked for so far (those whose extras hold this key, when one is given).
         */
        static void runPending(String key) {
            for (Bundle extras : requests) {
                if (key == null || extras.containsKey(key)) {
                    requests.remove(extras);
                    new PrefetcherSyncAdapter(RuntimeEnvironment.getApplication(), true).onPerformSync(IVY, extras,
                            "com.my.mailbox.content", null, new SyncResult());
                }
            }
        }
    }
}
