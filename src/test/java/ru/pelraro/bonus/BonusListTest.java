/*
 * Checks the bonus screen from the sidebar against the signed-in account and the server's offers.
 * The configuration check runs first, and the test waits until the bonus manager reports offline
 * mode on. Only then does it start the activity and press past the welcome. It polls until the
 * list shows both offers, opens the first row and reads the card fragment the activity adds. It
 * ends once a barcode image is shown, whether it came from the sync or was loaded by the card's
 * button.
 */
package ru.pelraro.bonus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.my.mail.R;

import ru.pelraro.MainLooper;
import ru.pelraro.Screens;
import ru.pelraro.SignedIn;
import ru.pelraro.config.InitConfigurationRepoManager;
import ru.pelraro.logic.bonus.BonusManager;
import ru.pelraro.ui.bonus.BonusActivity;

/**
 * The bonus programme's screen as the sidebar's item opens it: the welcome, then the list of the server's offers,
 * and an offer's card opened from its row, with its barcode.
 */
@RunWith(RobolectricTestRunner.class)
public class BonusListTest extends SignedIn {

    @Test
    public void theListShowsTheServersOffersAndARowOpensItsCard() throws Exception {
        // The check is asynchronous; the screen is opened only after the bonus manager reports
        // offline mode as enabled.
        InitConfigurationRepoManager.getManager(app).startCheck();
        MainLooper.waitFor(30_000, BonusManager.LOCATOR.from(app)::isOfflineEnabled);
        BonusActivity screen = (BonusActivity) Screens.start(BonusActivity.createIntent(app, BonusActivity.Source.SIDEBAR));
        // The welcome's button leads on to the list of offers.
        screen.findViewById(R.id.see_discounts_button).performClick();

        // Returns the list only when it is visible, its adapter holds both offers and at least one
        // row is laid out, so the first row can be read.
        RecyclerView list = Screens.waitFor(() -> {
            RecyclerView shown = screen.findViewById(R.id.bonus_recycler_view);
            return shown != null && shown.getVisibility() == View.VISIBLE
                    && shown.getAdapter().getItemCount() == 2 && shown.getChildCount() > 0 ? shown : null;
        });
        View cafe = list.getChildAt(0);
        assertNotNull(Screens.findText(cafe, "Corner Cafe"));
        assertNotNull(Screens.findText(cafe, "10% off"));

        cafe.performClick();
        // The card is the fragment tagged BonusScreenFragment; its view is taken once the fragment
        // has been added.
        View card = Screens.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("BonusScreenFragment") == null
                ? null : screen.getSupportFragmentManager().findFragmentByTag("BonusScreenFragment").getView());
        assertNotNull(Screens.findText(card, "CAFE10"));
        assertNotNull(Screens.findText(card, "10% off coffee"));
        // The toolbar takes the partner's name once the card is open.
        assertEquals("Corner Cafe", ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());

        // The barcode that the sync kept shows at once; one not kept yet, the card's button loads from the server.
        ImageView barcode = card.findViewById(R.id.barcode);
        View load = card.findViewById(R.id.load_barcode_button);
        // Waits until one of the two cases shows: a barcode already drawn, or the load button.
        Screens.waitFor(() -> barcode.getDrawable() != null || load.getVisibility() == View.VISIBLE);
        if (barcode.getDrawable() == null) {
            // Only without a stored barcode is the load button pressed; the final wait covers both
            // cases.
            load.performClick();
        }
        Screens.waitFor(() -> barcode.getVisibility() == View.VISIBLE && barcode.getDrawable() != null);
    }
}
