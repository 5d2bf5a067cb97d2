/*
 * Checks that the bonus sync fills the account's cache. The programme is turned on through the
 * configuration check, its terms are accepted, and a cache file marks alice's account. Then the
 * set-up step is run, its scheduled job executes, and the test waits for the last sync time. A
 * fetch afterwards must return the server's two offers, with the server logging only one request
 * for them.
 */
package ru.pelraro.bonus;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.pelraro.MainLooper;
import ru.pelraro.ScheduledJobs;
import ru.pelraro.SignedIn;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.config.InitConfigurationRepoManager;
import ru.pelraro.data.cmd.database.SerialCommandWrapper;
import ru.pelraro.logic.bonus.BonusFetchingCommandGroup;
import ru.pelraro.logic.bonus.BonusManager;
import ru.pelraro.setup.BonusOfflineSetup;
import ru.pelraro.ui.bonus.model.Bonus;

/**
 * The bonus programme's background sync: with the programme on in the server's configuration and its
 * terms accepted, the set-up step schedules the sync, whose job brings the server's offers into the
 * account's cache; the bonus list then reads them from there without asking the server again.
 */
@RunWith(RobolectricTestRunner.class)
public class BonusSyncTest extends SignedIn {

    @Test
    public void theScheduledSyncKeepsTheServersBonuses() throws Exception {
        BonusManager bonuses = BonusManager.LOCATOR.from(app);
        InitConfigurationRepoManager.getManager(app).startCheck();
        // Offline mode comes from the asynchronous configuration check, and the terms must be
        // accepted before the set-up step schedules anything.
        MainLooper.waitFor(30_000, bonuses::isOfflineEnabled);
        bonuses.acceptTerms();
        // An earlier look found no offers: only accounts with a cache are refreshed.
        File cache = bonuses.getCacheFile(app, "alice@example.com");
        // An empty JSON list is written at alice's cache path, so her account has a cache that
        // holds no offers yet; offers read later come from the sync.
        Files.write(cache.toPath(), "[]".getBytes(StandardCharsets.UTF_8));

        new BonusOfflineSetup().setUp(app);
        // Runs the job the set-up step scheduled; a last sync time above zero shows it finished.
        ScheduledJobs.runPending(app);
        MainLooper.waitFor(30_000, () -> bonuses.getLastSyncTime(app) > 0);

        @SuppressWarnings("unchecked")
        List<Bonus> kept = (List<Bonus>) SerialCommandWrapper.wrap(new BonusFetchingCommandGroup(app,
                dataManager.getMailboxContext(), true)).execute(RequestArbiter.from(app)).get(30, TimeUnit.SECONDS);
        assertEquals(2, kept.size());
        assertEquals("Corner Cafe", kept.get(0).getPartner().getName());
        assertEquals("CAFE10", kept.get(0).getPromoCode().getCode());
        // Counts matches by splitting with limit -1 and subtracting one, for example one match
        // gives two pieces. Exactly one request means the fetch was served from the cache the sync
        // wrote.
        assertEquals(1, server.log().split("GET /api/offline/promos.main -> 200", -1).length - 1);
    }
}
