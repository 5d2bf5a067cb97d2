/*
 * Drives the search screen from the mail list through to an opened letter. The @Before logs in,
 * waits for a known letter on the list, and opens SearchActivity from the toolbar, keeping it in a
 * field that every test reads. Each test enters a query through type(), which presses the
 * keyboard's search key and runs the main looper. It then checks the letter opened from the
 * results, that nothing is listed, or the empty-state text, which emptyListText reads back by
 * drawing the list.
 */
package ru.pelraro.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.my.mail.R;

import ru.pelraro.Screens;
import ru.pelraro.StandInServer;
import ru.pelraro.read.ReadScreenTest;
import ru.pelraro.ui.SearchActivity;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.readmail.ReadSearchActivity;

/**
 * The search screen as a new user gets to it: logged in on the login screen, the mail list's search button, a word
 * typed into the search field.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {

    @Rule
    public StandInServer server = new StandInServer("auth", "mail_api", "new_mail_api", "config_content", "rb",
            "attach", "avatar");

    private SearchActivity search;

    @Before
    public void openTheSearchScreen() throws Exception {
        server.pointAppAt(RuntimeEnvironment.getApplication());
        SlideStackActivity mailList = Screens.logIn("alice@example.com", "alice-pass");
        // Waits until the mail list shows this subject, so the mailbox has loaded before search
        // opens. The search tests look for the same letter.
        Screens.waitFor(() -> Screens.findText(mailList.getWindow().getDecorView(), "Quarterly report"));
        shadowOf(mailList).clickMenuItem(R.id.toolbar_action_search);
        search = Screens.next(SearchActivity.class);
    }

    /**
     * A word of a letter's body finds the letter; a tap on it opens it.
     */
    @Test
    public void aWordOfALetterFindsItAndATapOpensIt() throws Exception {
        type("quarterly");

        // Results live inside fragment_container, so the tap searches only that subtree for the
        // subject text.
        Screens.tap(search.findViewById(R.id.fragment_container), "Quarterly report");
        ReadSearchActivity reader = Screens.next(ReadSearchActivity.class);
        // Reuses ReadScreenTest.body to read the opened letter's text. The condition becomes true
        // only once the searched letter's body has loaded.
        Screens.waitFor(() -> ReadScreenTest.body(reader).contains("the quarterly report is attached."));
    }

    /**
     * An empty query searches nothing and lists nothing.
     */
    @Test
    public void anEmptyQueryShowsNothing() throws Exception {
        type("");

        // Advancing the main looper's clock by two seconds runs delayed tasks too. Any search the
        // app posts with a delay would have run before the checks below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View results = search.findViewById(R.id.fragment_container);
        // Screens.findText gives null when no view in the results shows the text, so null here
        // means the letter is not listed.
        assertNull(Screens.findText(results, "Quarterly report"));
        assertNull(Screens.findText(results, "Lunch on Friday?"));
    }

    /**
     * A word that no letter holds: the server finds none, and the list says it found nothing, as
     * for an empty query, not that the search failed.
     */
    @Test
    public void aWordOfNoLetterShowsNothingFound() throws Exception {
        type("zebracorn");

        // Waits until the server has logged a request to the search path, so the query did reach
        // the server before the empty state is judged.
        Screens.waitFor(() -> server.log().contains("/cgi-bin/gosearch"));
        // Each round advances looper time by 100 ms and sleeps 20 ms of real time, so background
        // work can post its answer. Thirty rounds add up to three seconds of looper time. Checking
        // every round catches the list switching away from the empty-state text even briefly after
        // the server answers.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            assertEquals(search.getString(R.string.empty_state_search), emptyListText());
        }
    }

    /**
     * The text that the empty results list shows over itself.
     */
    private String emptyListText() {
        // The results RecyclerView is the first of that class found under fragment_container.
        RecyclerView list = Screens.find(search.findViewById(R.id.fragment_container), RecyclerView.class);
        StringBuilder text = new StringBuilder();
        // The empty-state text is painted by the list itself rather than held in a child view, so
        // drawing onto a Canvas that records drawText is the way to read it. Only this drawText
        // overload is captured. createBitmap throws if the list's width or height is zero, so the
        // list must be laid out.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(CharSequence line, int start, int end, float x, float y, Paint paint) {
                text.append(line, start, end);
            }
        });
        return text.toString();
    }

    /**
     * Types into the search field and presses the keyboard's search key.
     */
    private void type(String text) {
        EditText field = search.findViewById(R.id.search_text);
        // The text is set first so that the editor action sees the new query. An empty string
        // still goes through the same search key path.
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // idle() runs only the tasks already due on the main looper. Delayed ones still need
        // idleFor, as the tests above use.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
