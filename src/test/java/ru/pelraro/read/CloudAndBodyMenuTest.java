package ru.pelraro.read;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelraro.Screens.dialogView;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import com.my.mail.R;

import ru.pelraro.LoginScreen;
import ru.pelraro.Screens;
import ru.pelraro.StandInServer;
import ru.pelraro.logic.share.MailFileProvider;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.readmail.ReadActivity;
import ru.pelraro.ui.readmail.ReadRegularActivity;
import ru.pelraro.ui.writemail.SharingActivity;
import ru.pelraro.util.AppFileStore;

/**
 * The reading screen's actions on a letter's files and body: its attachments saved to the user's cloud on the
 * stand-in server, and the long-press menu of the body's links, addresses and pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAndBodyMenuTest {

    @Rule
    public StandInServer server = new StandInServer("auth", "mail_api", "new_mail_api", "config_content", "rb",
            "attach", "avatar");

    @Before
    public void pointTheAppAtTheServer() {
        server.pointAppAt(RuntimeEnvironment.getApplication());
    }

    /**
     * The menu's Save to the cloud saves the letter's attachments into the user's cloud; with cloud uploads on in the
     * configuration, an attachment's long press offers to save that one. The screen tells where they went.
     */
    @Test
    public void theMenuAndAnAttachmentSaveToTheCloud() throws Exception {
        LoginScreen.configure("cloud_upload_enabled", true);
        ReadActivity reader = open("alice@example.com", "Quarterly report");
        View screen = reader.getWindow().getDecorView();
        shadowOf(reader).clickMenuItem(R.id.toolbar_mailview_action_save_to_cloud);

        Screens.waitFor(() -> server.log().contains("cloud of alice@example.com, folder Cloud folder to save: report.txt, dot.png"));
        Screens.waitFor(() -> Screens.findText(screen, "The attachments were saved to the cloud of Cloud folder to save") != null);
        // Without the cloud app, its View opens the cloud's link.
        Screens.tap(screen, reader.getString(R.string.view));
        Intent cloud = Screens.waitFor(() -> shadowOf(reader.getApplication()).getNextStartedActivity());
        assertEquals(reader.getString(R.string.cloud_link), cloud.getDataString());
        Screens.waitFor(() -> Screens.findText(screen, "The attachments were saved to the cloud of Cloud folder to save") == null);

        View attachment = Screens.findText(screen, "dot");
        while (!attachment.isLongClickable()) {
            attachment = (View) attachment.getParent();
        }
        attachment.performLongClick();
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Save attachment to the cloud");

        Screens.waitFor(() -> server.log().contains("folder Cloud folder to save: report.txt, dot.png, dot.png"));
        Screens.waitFor(() -> Screens.findText(screen, "Saved to the cloud folder Cloud folder to save") != null);
    }

    /**
     * A long press on a link of the body offers to open, copy or share it; on an address, to copy it, write to it or
     * find its letters.
     */
    @Test
    public void theBodysLongPressMenuActsOnLinksAndAddresses() throws Exception {
        ReadActivity reader = open("jim@example.com", "Agenda and photo");
        WebView body = Screens.find(reader.getMailViewFragment().getView(), WebView.class);
        String link = "https://example.org/agenda";
        longPress(body, WebView.HitTestResult.SRC_ANCHOR_TYPE, link);
        Screens.tap(dialogView(reader, "CONTEXT_MENU_FRAGMENT"), "Copy link");
        assertEquals(link, clipboard(reader));
        longPress(body, WebView.HitTestResult.SRC_ANCHOR_TYPE, link);
        Screens.tap(dialogView(reader, "CONTEXT_MENU_FRAGMENT"), "Open link");
        Intent browser = Screens.waitFor(() -> shadowOf(reader.getApplication()).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(link, browser.getDataString());
        longPress(body, WebView.HitTestResult.SRC_ANCHOR_TYPE, link);
        Screens.tap(dialogView(reader, "CONTEXT_MENU_FRAGMENT"), "Share link");
        Intent shared = Screens.waitFor(() -> shadowOf(reader.getApplication()).getNextStartedActivity());
        assertEquals(link, shared.getStringExtra(Intent.EXTRA_TEXT));

        // The address of a mailto link (the web view gives it without its scheme): copied, then written to.
        longPress(body, WebView.HitTestResult.EMAIL_TYPE, "carol@example.net");
        Screens.tap(dialogView(reader, "CONTEXT_MENU_FRAGMENT"), "Copy email");
        assertEquals("carol@example.net", clipboard(reader));
        longPress(body, WebView.HitTestResult.EMAIL_TYPE, "carol@example.net");
        Screens.tap(dialogView(reader, "CONTEXT_MENU_FRAGMENT"), "Send email");
        Activity write = Screens.next(SharingActivity.class);
        Screens.waitFor(() -> Screens.findText(write.getWindow().getDecorView(), "carol@example.net") != null);
    }

    /**
     * A long press on a picture of the body (the server serves it, the web view gives its source) offers to save,
     * share or open it. The first save asks for the storage permission; once the user allows it the picture is saved
     * and the screen says where. Share and open hand the saved picture to the system's chooser, to send or to view.
     */
    @Test
    public void aPictureOfTheBodyIsSavedSharedAndOpened() throws Exception {
        ReadActivity reader = open("jim@example.com", "Agenda and photo");
        WebView body = Screens.find(reader.getMailViewFragment().getView(), WebView.class);
        Matcher img = Pattern.compile("<img src=\"([^\"]*)\">").matcher(ReadScreenTest.body(reader));
        assertTrue(img.find());
        String picture = img.group(1).replace("&amp;", "&");
        longPress(body, WebView.HitTestResult.IMAGE_TYPE, picture);
        Screens.tap(dialogView(reader, "CONTEXT_MENU_FRAGMENT"), "Save image");
        Intent asked = Screens.waitFor(() -> shadowOf(reader.getApplication()).getNextStartedActivity());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.getAction());
        ReadScreenTest.allowAskedPermissions(reader);
        File saved = new File(AppFileStore.from(reader).getTempDirectory(), "attach.png");
        Screens.waitFor(() -> Screens.findText(reader.getWindow().getDecorView(), "File saved in " + saved.getParent()) != null);
        assertTrue(saved.length() > 0);

        Intent send = chosen(reader, body, picture, "Share image");
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertPicture(reader, saved, send.getParcelableExtra(Intent.EXTRA_STREAM));
        Intent view = chosen(reader, body, picture, "Open image");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertPicture(reader, saved, view.getData());
    }

    /**
     * The intent that the picture's menu item hands the system's chooser.
     */
    private static Intent chosen(ReadActivity reader, WebView body, String picture, String item) throws Exception {
        longPress(body, WebView.HitTestResult.IMAGE_TYPE, picture);
        Screens.tap(dialogView(reader, "CONTEXT_MENU_FRAGMENT"), item);
        Intent chooser = Screens.waitFor(() -> shadowOf(reader.getApplication()).getNextStartedActivity());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * The uri is the app's file provider's, which serves the saved picture through it.
     */
    private static void assertPicture(Activity activity, File saved, Uri uri) throws Exception {
        assertEquals(MailFileProvider.AUTHORITY, uri.getAuthority());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(saved.toPath()), in.readAllBytes());
        }
    }

    private static String clipboard(Activity activity) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        return String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText());
    }

    private static void longPress(WebView body, int type, String extra) {
        shadowOf(body).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        body.showContextMenu();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ReadActivity open(String login, String subject) throws Exception {
        SlideStackActivity mailList = Screens.logIn(login, login.split("@")[0] + "-pass");
        Screens.tap(mailList.getWindow().getDecorView(), subject);
        ReadActivity reader = Screens.next(ReadRegularActivity.class);
        Screens.waitFor(() -> !ReadScreenTest.body(reader).isEmpty());
        return reader;
    }
}
