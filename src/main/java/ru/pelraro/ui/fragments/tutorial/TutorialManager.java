/*
 * Decides when the edit-mode and quick-actions tutorials may appear and records their showings,
 * keeping counters and status in default shared preferences. Each construction bumps two launch
 * counters. The edit-mode check compares these counters with configuration thresholds that differ
 * by how often the tutorial was shown. Showing the tutorial resets the app-launch counter and
 * advances the status, and user interaction clears the no-interaction counter. The class also maps
 * configuration enums to local tutorial types and builds the pulsar layer for avatars.
 */
package ru.pelraro.ui.fragments.tutorial;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;

import com.my.mail.R;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.ui.fragments.tutorial.pulsarView.PulsarLayer;
import ru.pelraro.ui.fragments.tutorial.pulsarView.PulsarViewFactory;
import ru.pelraro.util.ContextUtils;
import ru.pelraro.utils.Locator;

public class TutorialManager {
    private final Context mContext;
    /**
     * Kept only in memory: set by onEditModeTutorialShown or setShowing, never persisted, and
     * false again in every new instance.
     */
    private boolean showing;

    /**
     * Constructing an instance counts as one launch, because both counters are incremented right
     * away; each extra instance adds another launch.
     */
    public TutorialManager(Context context) {
        this.mContext = context;
        initLaunchCounters();
    }

    public static TutorialManager getInstance(Context context) {
        return Locator.from(context).locate(TutorialManager.class);
    }

    /**
     * Returns false when configuration disables it, and always for SHOWN_TWICE, which falls
     * through the switch. Both counters must strictly exceed their thresholds. For example, with
     * delay 3 and repeat count 2, the first showing needs at least 4 launches and 3 launches
     * without interaction.
     */
    public boolean shouldShowEditModeTutorial() {
        final Configuration.EditModeTutorial configuration = getConfiguration().getEditModeTutorial();
        if (!configuration.isEnabled()) {
            return false;
        }
        switch (getEditModeStatus()) {
            case NEVER_SHOWN:
                final int appLaunches = getAppLaunches();
                final int launchesWithoutInteraction = getLaunchesWithoutInteraction();
                return appLaunches > configuration.getDelay() &&
                        launchesWithoutInteraction > configuration.getRepeatCount();
            // After the first showing the thresholds switch to duration and step count.
            // onEditModeTutorialShown has cleared the app-launch counter, so launches are counted
            // from that showing.
            case SHOWN_ONCE:
                final int appLaunches1 = getAppLaunches();
                final int launchesWithoutInteraction1 = getLaunchesWithoutInteraction();
                return appLaunches1 > configuration.getDuration() &&
                        launchesWithoutInteraction1 > configuration.getStepCount();
        }
        return false;
    }

    /**
     * Restarts the app-launch count and moves the status from NEVER_SHOWN to SHOWN_ONCE to
     * SHOWN_TWICE, where it stays. The launches-without-interaction counter is left untouched
     * here.
     */
    void onEditModeTutorialShown() {
        showing = true;
        clearAppLaunches();
        switch (getEditModeStatus()) {
            case NEVER_SHOWN:
                setEditModeStatus(EditModeTutorialStatus.SHOWN_ONCE);
                break;

            case SHOWN_ONCE:
                setEditModeStatus(EditModeTutorialStatus.SHOWN_TWICE);
                break;
        }
    }

    /**
     * Needs three things: configuration enabled, the ContextUtils launch count at or above the
     * start counter (inclusive, unlike the edit-mode checks), and the stored flag true. The flag
     * defaults to true when it was never written.
     */
    boolean shouldShowQuickActionsTutorial() {
        final Configuration.QuickActionsTutorial configuration = getConfiguration().getQuickActionsTutorial();
        if (configuration.isEnabled()) {
            final int launchCount = ContextUtils.getLaunchCount(getContext());
            final boolean isEnabled = PreferenceManager.getDefaultSharedPreferences(getContext())
                    .getBoolean("tutorial_quick_actions_key", true);
            return launchCount >= configuration.getStartCounter() && isEnabled;
        }
        return false;
    }

    /**
     * Writes the flag that shouldShowQuickActionsTutorial requires to be true. Passing true keeps
     * the tutorial eligible and false suppresses it.
     */
    void setQuickActionsTutorialShown(boolean shown) {
        PreferenceManager.getDefaultSharedPreferences(getContext())
                .edit()
                .putBoolean("tutorial_quick_actions_key", shown)
                .apply();
    }

    /**
     * Falls back to the resource default when the avatar preference was never set.
     */
    boolean isAvatarPrefEnabled() {
        final boolean defaultValue = getContext().getResources()
                .getBoolean(R.bool.prefs_appearance_avatar_default_value);
        return PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean("prefs_key_appearance_avatar", defaultValue);
    }
    
    TutorialDesignType getQuickActionsDesign() {
        return mapDesignName(getConfiguration().getQuickActionsTutorial().getDesignName());
    }

    EditModeTutorialType getEditModeType() {
        return mapEditModeType(getConfiguration().getEditModeTutorial());
    }

    /**
     * The ICON list type gets an icon pulsar built from the avatar params. Every other list type
     * gets an animated pulsar in the contrast_primary colour, sized from the params' avatar size.
     */
    PulsarLayer createPulsarView(AvatarParams params) {
        final Configuration.EditModeTutorialListProvider provider = ConfigurationProvider.getProvider(getContext())
                .getConfiguration().getEditModeTutorial().getListProvider();
        int color = ContextCompat.getColor(getContext(), R.color.contrast_primary);
        switch (provider.getListType()) {
            case ICON:
                return new PulsarViewFactory.IconPulsarBuilder().createPulsar(params, getContext());
            default:
                int size = params.getAvatarsSize().getSize(getContext());
                return new PulsarViewFactory.AnimatedPulsarBuilder(
                        new PulsarViewFactory.ColorPulsarStyle(color), 400L)
                        .createPulsar(size, getContext());
        }
    }

    /**
     * Removing the key makes later reads fall back to 0, which restarts the
     * launches-without-interaction count.
     */
    public void onUserInteraction() {
        clearLaunchesWithoutInteraction();
    }

    private Configuration getConfiguration() {
        return ConfigurationProvider.getProvider(getContext()).getConfiguration();
    }

    /**
     * Any design name not matched here falls back to the small swipe design.
     */
    private TutorialDesignType mapDesignName(Configuration.QuickActionsTutorial.DesignName designName) {
        switch (designName) {
            case SMALL_SWIPE_WITH_BACKGROUND:
                return TutorialDesignType.SMALL_SWIPE_WITH_BACKGROUND;
            case MIDDLE_SWIPE_WITH_BACKGROUND:
                return TutorialDesignType.MIDDLE_SWIPE_WITH_BACKGROUND;
            case MIDDLE_SWIPE_WITHOUT_BACKGROUND:
                return TutorialDesignType.MIDDLE_SWIPE_WITHOUT_BACKGROUND;
            default:
                return TutorialDesignType.SMALL_SWIPE_WITH_BACKGROUND;
        }
    }

    /**
     * Any type other than LIST falls back to SLIDE.
     */
    private EditModeTutorialType mapEditModeType(Configuration.EditModeTutorial configuration) {
        switch (configuration.getType()) {
            case SLIDE:
                return EditModeTutorialType.SLIDE;
            case LIST:
                return EditModeTutorialType.LIST;
            default:
                return EditModeTutorialType.SLIDE;
        }
    }

    public enum EditModeTutorialType {
        SLIDE,
        LIST
    }

    /**
     * The status is stored by constant name and defaults to NEVER_SHOWN. valueOf throws
     * IllegalArgumentException when the stored string matches no constant, so renaming constants
     * breaks stored values.
     */
    private EditModeTutorialStatus getEditModeStatus() {
        final String name = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getString("tutorial_edit_menu_status_key", EditModeTutorialStatus.NEVER_SHOWN.name());
        return EditModeTutorialStatus.valueOf(name);
    }

    void setEditModeStatus(EditModeTutorialStatus status) {
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                .putString("tutorial_edit_menu_status_key", status.name()).apply();
    }

    private void initLaunchCounters() {
        incrementAppLaunches();
        incrementLaunchesWithoutInteraction();
    }

    private int getAppLaunches() {
        return PreferenceManager.getDefaultSharedPreferences(getContext())
                .getInt("common_app_launches", 0);
    }

    /**
     * apply() updates the in-memory preferences at once, so a following read sees the new count
     * while the disk write happens asynchronously.
     */
    private void incrementAppLaunches() {
        final SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(getContext());
        int app_launches = preferences.getInt("common_app_launches", 0);
        preferences.edit().putInt("common_app_launches", app_launches + 1).apply();
    }

    /**
     * Removing the key reads back as 0, since getAppLaunches defaults to 0.
     */
    private void clearAppLaunches() {
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                .remove("common_app_launches").apply();
    }

    private int getLaunchesWithoutInteraction() {
        return PreferenceManager.getDefaultSharedPreferences(getContext())
                .getInt("app_launches_without_user_interaction", 0);
    }

    private void incrementLaunchesWithoutInteraction() {
        final SharedPreferences appPreferences =
                PreferenceManager.getDefaultSharedPreferences(getContext());
        int appLaunchesWithoutUserInteraction = appPreferences.getInt("app_launches_without_user_interaction", 0);
        appPreferences.edit().putInt("app_launches_without_user_interaction", appLaunchesWithoutUserInteraction + 1).apply();
    }

    private void clearLaunchesWithoutInteraction() {
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                .remove("app_launches_without_user_interaction").apply();
    }

    public boolean isShowing() {
        return showing;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    private Context getContext() {
        return mContext;
    }


    /**
     * Constants are in advancing order; onEditModeTutorialShown moves past the first two only.
     */
    public enum EditModeTutorialStatus {
        NEVER_SHOWN,
        SHOWN_ONCE,
        SHOWN_TWICE
    }
}
