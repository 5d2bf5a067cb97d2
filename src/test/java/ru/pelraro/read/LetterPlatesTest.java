/*
 * Tests the plates that the reader adds around a letter, for one account whose server letters
 * carry bills, a failed signature, a category and a reminder. The @Before method loads the
 * server's configuration, waits for its pay-from-letter plates, and logs in. Each test then opens
 * letters through open, which scrolls the list until the subject shows and waits for the body.
 * Plate buttons are checked through the activities they start; changes made in a letter are
 * checked on the server after the list is pulled to refresh until the server's letter shows them.
 */
package ru.pelraro.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelraro.Screens.dialogView;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import com.my.mail.R;

import ru.pelraro.Screens;
import ru.pelraro.SignedIn;
import ru.pelraro.StandInServer;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.config.InitConfigurationRepoManager;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.fragments.mailbox.plates.abandonedCart.AbandonedCartView;
import ru.pelraro.ui.fragments.mailbox.plates.fines.FinesView;
import ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment.MobilesPaymentView;
import ru.pelraro.ui.fragments.mailbox.plates.receipt.ReceiptView;
import ru.pelraro.ui.readmail.ReadActivity;
import ru.pelraro.ui.readmail.ReadRegularActivity;
import ru.pelraro.ui.webview.AuthorizedWebViewActivity;
import ru.pelraro.ui.webview.PayForGameActivity;
import ru.pelraro.ui.webview.PayForReceiptActivity;

/**
 * The reader's plates that a letter's data turns on, as nina (the stand-in server's user with such letters) meets
 * them: a letter's bill, a sender's failed signature, a letter's category and its reminder.
 */
@RunWith(RobolectricTestRunner.class)
public class LetterPlatesTest {

    @Rule
    public StandInServer server = new StandInServer("auth", "mail_api", "new_mail_api", "config_content", "rb",
            "attach", "avatar");

    private SlideStackActivity mailList;

    @Before
    public void logIn() throws Exception {
        // Points the app at this test's server before the configuration check, which must reach
        // it.
        server.pointAppAt(RuntimeEnvironment.getApplication());
        // The app loads its configuration from the server as it starts (here the server is up only since).
        // The configuration's menu promo over the first letter read pulses until it closes: its frames come as
        // time goes on, not all at once.
        ShadowChoreographer.setPaused(true);
        InitConfigurationRepoManager.getManager(RuntimeEnvironment.getApplication()).startCheck();
        // The bill plates depend on this configuration list, so login waits until it is loaded and
        // not empty.
        Screens.waitFor(() -> !ConfigurationRepository.from(RuntimeEnvironment.getApplication()).getConfiguration()
                .getPayFromLetterPlates().isEmpty());
        mailList = Screens.logIn("nina@example.com", "nina-pass");
    }

    /**
     * Each of the four kinds of bill shows its plate, whose button opens the bill's payment page; a letter with
     * none of these data shows none of the plates.
     */
    @Test
    public void aBillShowsItsPlateWhoseButtonOpensItsPage() throws Exception {
        // Each call opens the letter, presses its plate's button, checks the started page and its
        // address, and finishes the reader before the next call.
        payOnPlate("Electricity bill for November", ReceiptView.class, R.id.payButton, PayForReceiptActivity.class,
                "https://pay.example/power?bill=1101&testing=1");
        payOnPlate("Traffic fine", FinesView.class, R.id.actionButton, AuthorizedWebViewActivity.class,
                "https://pay.example/fines?fine=77&testing=1");
        payOnPlate("Top up your phone", MobilesPaymentView.class, R.id.refillButton, AuthorizedWebViewActivity.class,
                "https://pay.example/phone?number=10000000009");
        payOnPlate("Your cart is waiting", AbandonedCartView.class, R.id.buyButton, PayForGameActivity.class,
                "https://shop.example/pay?cart=5&testing=1");

        View plain = open("Just saying hello").getMailViewFragment().getView();
        for (Class<? extends View> plate : Arrays.asList(ReceiptView.class, FinesView.class, MobilesPaymentView.class,
                AbandonedCartView.class)) {
            // Each plate type is looked up in the plain letter's view tree and must be missing.
            assertNull(Screens.find(plain, plate));
        }
        // findViewById returns null when the view is absent, so each check shows that this plate
        // was never added.
        assertNull(plain.findViewById(R.id.warning_message));
        assertNull(plain.findViewWithTag("CHANGE_CATEGORY_DLG"));
        assertNull(plain.findViewById(R.id.letter_reminder_plate_layout));
    }

    /**
     * A letter whose sender's signature failed shows the warning; its link opens the page that tells more.
     */
    @Test
    public void aFailedSignatureShowsTheWarningAndItsLink() throws Exception {
        ReadActivity reader = open("Confirm your account");
        TextView warning = Screens.waitFor(() -> (TextView) reader.getMailViewFragment().getView()
                .findViewById(R.id.warning_message));
        Spanned text = (Spanned) warning.getText();
        // Clicks the warning's first clickable span, the link, directly, as a tap on it would.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(warning);

        Intent page = Screens.waitFor(() -> shadowOf(reader.getApplication()).getNextStartedActivity());
        assertEquals("https://help.example/dkim", page.getDataString());
    }

    /**
     * A letter of a category shows the category's plate; a tap on it offers the categories, and the one chosen
     * reaches the server.
     */
    @Test
    public void aLetterOfACategoryShowsItsPlateAndAChangeReachesTheServer() throws Exception {
        ReadActivity reader = open("Your order has shipped");
        // The category plate carries the same tag that its dialog uses.
        View plate = Screens.waitFor(() -> reader.getMailViewFragment().getView().findViewWithTag("CHANGE_CATEGORY_DLG"));
        assertEquals(reader.getString(R.string.transaction_category_order),
                ((TextView) plate.findViewById(R.id.category_name)).getText().toString());
        plate.performClick();
        Screens.tap(dialogView(reader, "CHANGE_CATEGORY_DLG"), reader.getString(R.string.transaction_category_travel));
        // The choice asks for confirmation in a second dialog, and its done button sends the
        // change.
        Screens.tap(dialogView(reader, "confirm"), reader.getString(R.string.done));

        // The change reaches the server only through a sync, so the list is refreshed until the
        // server's letter carries the new category.
        backInTheListUntilServer(reader, () -> "travel".equals(letter("Your order has shipped").optString("transaction_category")));
    }

    /**
     * A letter with a reminder opens with the reminder's plate showing its time; its cancel takes the plate off the
     * open letter and removes the reminder on the server.
     */
    @Test
    public void aReminderShowsItsTimeAndItsCancelRemovesIt() throws Exception {
        ReadActivity reader = open("Call the plumber");
        View plate = Screens.waitFor(() -> reader.getMailViewFragment().getView()
                .findViewById(R.id.letter_reminder_plate_layout));
        // The label draws the time it holds.
        assertEquals(1799139600000L, plate.findViewById(R.id.reminder_time_label).getTag());
        // Cancelling must remove the plate from the open letter and clear the reminder on the
        // server.
        plate.findViewById(R.id.reminder_cancel_btn).performClick();

        Screens.waitFor(() -> reader.getMailViewFragment().getView()
                .findViewById(R.id.letter_reminder_plate_layout) == null);
        // Once the reminder is gone, the server's letter has a snooze_date of 0.
        backInTheListUntilServer(reader, () -> letter("Call the plumber").getLong("snooze_date") == 0);
    }

    private void payOnPlate(String subject, Class<? extends View> plateType, int button,
                            Class<?> page, String url) throws Exception {
        ReadActivity reader = open(subject);
        // Waits for the plate of this type, which shows only after the letter's data has loaded.
        View plate = Screens.waitFor(() -> Screens.find(reader.getMailViewFragment().getView(), plateType));
        plate.findViewById(button).performClick();

        Intent opened = Screens.waitFor(() -> shadowOf(reader.getApplication()).getNextStartedActivity());
        // The page is checked by the class name of the started activity and by the address passed
        // in its extra_url extra.
        assertEquals(page.getName(), opened.getComponent().getClassName());
        assertEquals(url, opened.getStringExtra("extra_url"));
        // Finishing the reader returns to the list for the next letter.
        reader.finish();
    }

    /**
     * Taps the letter in the mail list and waits for the reading screen to show its body.
     */
    private ReadActivity open(String subject) throws Exception {
        // The user scrolls the list down to the letter, and from the top again past its end.
        RecyclerView list = mailList.findViewById(R.id.recycler_view);
        // Each poll either finds the subject or scrolls once and returns false to poll again: down
        // by half the list's height while it can still scroll, for example 400 pixels for an
        // 800-pixel list, then back to the top at the end.
        Screens.waitFor(() -> {
            if (Screens.findText(list, subject) == null) {
                if (list.canScrollVertically(1)) {
                    list.scrollBy(0, list.getHeight() / 2);
                } else {
                    list.scrollToPosition(0);
                }
                return false;
            }
            return true;
        });
        // Taps in the whole window, where the subject that was found now shows.
        Screens.tap(mailList.getWindow().getDecorView(), subject);
        ReadActivity reader = Screens.next(ReadRegularActivity.class);
        Screens.waitFor(() -> !ReadScreenTest.body(reader).isEmpty());
        return reader;
    }

    /**
     * Back in the mail list, the user pulls it to refresh until the server has the change (a change made while a
     * sync runs goes out with the next one).
     */
    private void backInTheListUntilServer(ReadActivity reader, Callable<Boolean> condition) throws Exception {
        reader.finish();
        SwipeRefreshLayout pull = mailList.findViewById(R.id.swipe);
        // The refresh listener sits in a private field and is read by reflection, so the app's own
        // refresh runs as a pull would start it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        Screens.waitFor(() -> {
            // A new refresh starts only when none is running, so refreshes don't pile up while the
            // condition is polled.
            if (!pull.isRefreshing()) {
                ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
            }
            // The condition is checked after each refresh request, until the server shows the
            // change.
            return condition.call();
        });
    }

    private static JSONObject letter(String subject) throws Exception {
        // Looks up the letter by subject in folder 0 of the account's mailbox on the server.
        return SignedIn.serverLetter("nina@example.com", 0, subject);
    }
}
