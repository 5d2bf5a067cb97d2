/*
 * Loads every given appwall ad on the advertising executor and waits until each one reports either
 * a load or no ad. It then turns the results into AdSection objects for the list UI. Sections with
 * no banners are dropped. Within a section, sub-item banners go to the highlight list and all
 * others to the main list.
 */
package ru.pelraro.logic.appwall;

import android.content.Context;
import android.support.annotation.NonNull;

import com.my.target.nativeads.NativeAppwallAd;
import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.ui.fragments.adapter.AdSection;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "LoadMyTargetAdsCommand")
public class LoadAppwallAdsCommand extends Command {

    private static final Log LOG = Log.getLog(LoadAppwallAdsCommand.class);

    private final Context context;
    private List<AppwallSection> sections;

    public LoadAppwallAdsCommand(final Context context, List<AppwallSection> sections) {
        super(null);
        this.context = context;
        this.sections = sections;
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(final CommandContext context) {
        // This executor's thread is the one loadSections blocks on the latch.
        return context.getExecutor("ADVERTISING");
    }

    @Override
    protected Object onExecute(CommandContext context) {
        return loadSections(context);
    }

    protected List<AdSection> loadSections(CommandContext context) {
        List<AdSection> sectionsList = new ArrayList<>();

        // Blocks until every section has either loaded or reported no ad
        CountDownLatch countDownLatch = new CountDownLatch(sections.size());
        for (AppwallSection section : sections) {
            // The listener has to be set before load starts. It counts the shared latch down once
            // for each load or no-ad result.
            section.getAd().setListener(new CountDownAdListener(countDownLatch));
            section.getAd().load();
        }
        try {
            // With an empty section list the latch starts at zero and await returns at once. If
            // the thread is interrupted, waiting stops and banners are read from whatever has
            // loaded so far.
            countDownLatch.await();
        } catch (InterruptedException ignored) {

        }
        LOG.d("Loaded sections " + sections.size());


        for (AppwallSection section : sections) {
            final List<NativeAppwallBanner> banners = section.getAd().getBanners();
            if (banners.size() == 0) {
                continue;
            }
            AdSection adSection = new AdSection(section.getSlotId());
            adSection.setName(section.getTitle(this.context));
            for (NativeAppwallBanner banner : banners) {
                // A single banner that requires category highlight is enough to expand the whole
                // section.
                if (banner.isRequireCategoryHighlight()) {
                    adSection.setExpanded(true);
                }
                if (banner.isSubItem()) {
                    adSection.addHighlightBanner(banner);
                } else {
                    adSection.addBanner(banner);
                }
            }
            sectionsList.add(adSection);
        }
        return sectionsList;
    }

    /**
     * Only load and no-ad results matter for the latch; the other callbacks do nothing.
     */
    private static class CountDownAdListener implements NativeAppwallAd.AppwallAdListener {

        private final CountDownLatch latch;

        CountDownAdListener(CountDownLatch latch) {
            this.latch = latch;
        }

        @Override
        public void onLoad(NativeAppwallAd nativeAppwallAd) {
            latch.countDown();
        }

        @Override
        public void onNoAd(String s, NativeAppwallAd nativeAppwallAd) {
            latch.countDown();
        }

        @Override
        public void onClick(NativeAppwallBanner nativeAppwallBanner, NativeAppwallAd nativeAppwallAd) {

        }

        @Override
        public void onDismiss(NativeAppwallAd nativeAppwallAd) {

        }

        @Override
        public void onDisplay(@NonNull NativeAppwallAd nativeAppwallAd) {

        }
    }
}
