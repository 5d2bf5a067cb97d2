/*
 * Chooses one plate to show in the message list and reacts to what the user does with it.
 * loadPlates gathers the built-in permission plates, then the remote configuration's plates, and
 * adds any missing default conditions to each. It records a LAUNCH on every plate and shows the
 * first whose conditions are all met, as a header or a popup. That plate is kept in currentPlate,
 * which onShown rechecks before counting an impression. The click handlers use it to log an
 * analytics event and, where their branch applies, pass the matching pending action to the
 * callback, record an event, mark the plate handled and hide it.
 */
package ru.pelraro.ui.presentation;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.analytics.Formatter;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.config.ConfigProvider;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.markdown.Condition;
import ru.pelraro.logic.markdown.providers.PermissionProvider;
import ru.pelraro.logic.plates.ConditionRule;
import ru.pelraro.logic.plates.CounterRule;
import ru.pelraro.logic.plates.LastPlateRule;
import ru.pelraro.logic.plates.NavigablePlate;
import ru.pelraro.logic.plates.PlateCondition;
import ru.pelraro.logic.plates.PlateCounter;
import ru.pelraro.logic.plates.PlateType;
import ru.pelraro.logic.plates.SequencePlateCondition;
import ru.pelraro.logic.plates.TutorialPlateCondition;
import ru.pelraro.mailapp.AppConfig;
import ru.pelraro.ui.presentation.EventsAcceptor.Event;
import ru.pelraro.util.ContextUtils;
import ru.pelraro.utils.TimeUtils;

import static java.util.Collections.singletonList;
import static ru.pelraro.logic.content.Permission.READ_CONTACTS;
import static ru.pelraro.logic.content.Permission.WRITE_EXTERNAL_STORAGE;
import static ru.pelraro.logic.plates.PlateType.PERMISSION_CONTACTS;
import static ru.pelraro.logic.plates.PlateType.PERMISSION_EXTERNAL_STORAGE;
import static ru.pelraro.ui.presentation.EventsAcceptor.Event.ABANDONED;
import static ru.pelraro.ui.presentation.EventsAcceptor.Event.ACTION;
import static ru.pelraro.ui.presentation.EventsAcceptor.Event.IMPRESSION;
import static ru.pelraro.ui.presentation.EventsAcceptor.Event.LAUNCH;
import static ru.pelraro.ui.presentation.EventsAcceptor.Event.POSTPONED;

public class PlatePresenterImpl implements PlatePresenter {
    /**
     * Source of the persistent and per-session stores that back every counter condition created
     * here.
     */
    private final ConfigProvider prefs;
    /**
     * Used only by the LastPlateRule conditions; the package-private constructor lets a different
     * clock be supplied.
     */
    private final TimeUtils.Clock timeUtils;
    private final Plate.PlateCallback callback;
    private final Context context;
    private final PermissionChecker permissionChecker;
    private final PlateView view;
    /**
     * The plate on screen, or the last one selected. It is set only by showFirstAvailablePlate and
     * cleared only in onShown when its checks fail; the click handlers hide the plate without
     * clearing it.
     */
    private Plate currentPlate;
    /**
     * Read once per loadPlates call to get the remote plates.
     */
    private ConfigurationProvider config;

    public PlatePresenterImpl(PlateView view, ConfigurationProvider config, ConfigProvider prefs,
                              Plate.PlateCallback callback, PermissionChecker permissionChecker, Context context) {
        // Supplies a real clock to the package-private constructor.
        this(view, config, prefs, callback, permissionChecker, new TimeUtils.Clock(), context);
    }

    @VisibleForTesting
    PlatePresenterImpl(PlateView view, ConfigurationProvider config, ConfigProvider prefs,
                       Plate.PlateCallback callback, PermissionChecker permissionChecker, TimeUtils.Clock timeUtils, Context context) {
        this.view = view;
        this.config = config;
        this.prefs = prefs;
        this.callback = callback;
        this.permissionChecker = permissionChecker;
        this.context = context;
        this.timeUtils = timeUtils;
    }

    @Override
    public void onShown() {
        if (currentPlate == null) {
            return;
        }

        // Both the full condition list and the permission tied to the plate's type are checked
        // again at display time. On failure the plate is dropped and hidden, with no fallback to
        // another plate.
        if (!allConditionsMet(currentPlate.getItems()) || !hasPermission(currentPlate)) {
            currentPlate = null;
            view.hidePlate();
        } else {
            // The plate receives IMPRESSION before trackShown builds its analytics parameters.
            currentPlate.onEvent(Event.IMPRESSION);
            trackShown();
        }
    }

    @Analytics
    private void trackShown() {
        CommonDataManager.getInstance(getContext())
                .getAdsManager()
                .sendStatistics(currentPlate.getAdsStatistics())
                .withFolderAccess(); // sends the shown statistics
        Context context = getContext();
        // LinkedHashMap keeps the parameters in insertion order: panelName, viewCount, location,
        // showSequenceIndex.
        Map<String, String> params = new LinkedHashMap<>();
        PanelNameProvider panelNameProvider = new PanelNameProvider(getPlate());
        params.put("panelName", String.valueOf(panelNameProvider.format("")));
        // isEmpty has meaning only after format has run, so it is read after the panel name is
        // computed; it is true only when there is no current plate.
        boolean panelNameEmpty = panelNameProvider.isEmpty();
        params.put("viewCount", String.valueOf(getTimesShown()));
        params.put("location", String.valueOf(getLocation()));
        params.put("showSequenceIndex", String.valueOf(getShowSequenceIndex()));
        // nothing is logged without a plate or from an analytics context
        if (!(context instanceof AnalyticsContext) && !panelNameEmpty) {
            AnalyticsLoggers.from(context).logEvent("MessageListPanel_View", params);
        }
    }

    @Override
    @Analytics
    public void onPostponeClicked() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        PanelNameProvider panelNameProvider = new PanelNameProvider(getPlate());
        params.put("panelName", String.valueOf(panelNameProvider.format("")));
        boolean panelNameEmpty = panelNameProvider.isEmpty();
        params.put("viewCount", String.valueOf(getTimesShown()));
        params.put("location", String.valueOf(getLocation()));
        params.put("showSequenceIndex", String.valueOf(getShowSequenceIndex()));
        if (!(context instanceof AnalyticsContext) && !panelNameEmpty) {
            AnalyticsLoggers.from(context).logEvent("MessageListPanel_action1_Action", params);
        }
        // If the plate reports its primary action as available, the click redraws the plate.
        // Otherwise the primary pending action is delivered, POSTPONED is recorded, and the plate
        // is marked handled and hidden. With no current plate, nothing is logged and nothing else
        // happens.
        if (currentPlate != null && currentPlate.isPrimaryActionAvailable()) {
            showPlate();
        } else if (currentPlate != null) {
            callback.onPlateAction(currentPlate, currentPlate.getPrimaryAction());
            currentPlate.onEvent(EventsAcceptor.Event.POSTPONED);
            currentPlate.markAsHandled();
            view.hidePlate();
        }
    }

    @Override
    @Analytics
    public void onActionClicked() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        PanelNameProvider panelNameProvider = new PanelNameProvider(getPlate());
        params.put("panelName", String.valueOf(panelNameProvider.format("")));
        boolean panelNameEmpty = panelNameProvider.isEmpty();
        params.put("viewCount", String.valueOf(getTimesShown()));
        params.put("location", String.valueOf(getLocation()));
        params.put("showSequenceIndex", String.valueOf(getShowSequenceIndex()));
        if (!(context instanceof AnalyticsContext) && !panelNameEmpty) {
            AnalyticsLoggers.from(context).logEvent("MessageListPanel_action2_Action", params);
        }
        // Follows the same pattern as onPostponeClicked, using the secondary action and recording
        // ACTION.
        if (currentPlate != null && currentPlate.isSecondaryActionAvailable()) {
            showPlate();
        } else if (currentPlate != null) {
            callback.onPlateAction(currentPlate, currentPlate.getSecondaryAction());
            currentPlate.onEvent(EventsAcceptor.Event.ACTION);
            currentPlate.markAsHandled();
            view.hidePlate();
        }
    }

    /**
     * Requires currentPlate to be set; the view model is rebuilt from the plate on each call.
     */
    private void showPlate() {
        PlateViewModel viewModel = currentPlate.getViewModelFactory().createViewModel(currentPlate, context);
        switch (currentPlate.getLocation()) {
            case MESSAGE_LIST_POPUP:
                view.showPopup(viewModel);
                break;

            case MESSAGE_LIST_HEADER:
                view.showHeader(viewModel);
                break;

            default:
                // Reached only if Location gains a value not handled above.
                throw new IllegalStateException();
        }
    }

    @Override
    @Analytics
    public void onSkipClicked() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        PanelNameProvider panelNameProvider = new PanelNameProvider(getPlate());
        params.put("panelName", String.valueOf(panelNameProvider.format("")));
        boolean panelNameEmpty = panelNameProvider.isEmpty();
        params.put("viewCount", String.valueOf(getTimesShown()));
        params.put("location", String.valueOf(getLocation()));
        params.put("showSequenceIndex", String.valueOf(getShowSequenceIndex()));
        if (!(context instanceof AnalyticsContext) && !panelNameEmpty) {
            AnalyticsLoggers.from(context).logEvent("MessageListPanel_Skip_Action", params);
        }
        // Precondition: a plate is current, since currentPlate is dereferenced directly from here
        // on; there is no redraw branch.
        callback.onPlateAction(currentPlate, currentPlate.getSkipAction());
        currentPlate.onEvent(EventsAcceptor.Event.ABANDONED);
        currentPlate.markAsHandled();
        view.hidePlate();
    }

    @Override
    public void loadPlates() {
        // Each call re-reads the configuration and builds fresh built-in plates. If nothing
        // qualifies, currentPlate keeps its previous value and the view isn't touched.
        showFirstAvailablePlate(config.getConfiguration());
    }

    private void showFirstAvailablePlate(Configuration remoteConfig) {
        List<Plate> plates = new ArrayList<>();
        // Built-in plates come first, so they are chosen over remote plates when both qualify.
        collectPlates(plates);
        plates.addAll(remoteConfig.getPlates());

        // Every plate gets its defaults and a LAUNCH event, not only the one that ends up shown.
        for (Plate plate : plates) {
            ensureDefaultItems(plate);
            // Each load of the list is a launch for the plates' LAUNCH counters.
            plate.onEvent(LAUNCH);
        }
        for (Plate plate : plates) {
            // Selection stops at the first plate whose conditions all pass; the type's permission
            // isn't checked here, only later in onShown.
            if (allConditionsMet(plate.getItems())) {
                currentPlate = plate;
                // The plate is marked handled at selection time, before the user has acted on it.
                currentPlate.markAsHandled();
                showPlate();
                break;
            }
        }
    }

    /**
     * Each ensure step adds its item to the plate's conditions when the plate has none of its kind.
     */
    private void ensureDefaultItems(Plate plate) {
        // Example: a built-in plate already has POSTPONED and ABANDONED CounterRules from
        // createPlate. So only the LastPlateRule and the TutorialPlateCondition are appended,
        // taking its six conditions to eight, and a second pass adds nothing.
        ensureEventItem(plate, Event.POSTPONED, createPostponedItem(plate.getPrefKey(), prefs));
        ensureEventItem(plate, Event.ABANDONED, createAbandonedItem(plate.getPrefKey(), prefs));
        ensureMessageItem(plate);
        ensureFallbackItem(plate);
    }

    /**
     * Any LastPlateRule counts, whatever plate key it carries.
     */
    private void ensureMessageItem(Plate plate) {
        for (PlateCondition itemsValue : plate.getItems()) {
            if (itemsValue instanceof LastPlateRule) {
                return;
            }
        }
        addItem(plate, createRootItem(plate.getPrefKey(), prefs));
    }

    private void ensureFallbackItem(Plate plate) {
        for (PlateCondition itemsValue : plate.getItems()) {
            if (itemsValue instanceof TutorialPlateCondition) {
                return;
            }
        }
        addItem(plate, new TutorialPlateCondition());
    }

    /**
     * Each built-in plate is added only when its permission is already granted; the storage plate
     * comes before the contacts plate.
     */
    private void collectPlates(List<Plate> plates) {
        if (permissionChecker.isGranted(WRITE_EXTERNAL_STORAGE)) {
            plates.add(createStoragePlate());
        }
        if (permissionChecker.isGranted(READ_CONTACTS)) {
            plates.add(createContactsPlate());
        }
    }

    private boolean hasPermission(Plate plate) {
        // Only the two built-in permission types are tied to a permission; any other type passes.
        switch (plate.getType()) {
            case PERMISSION_CONTACTS:
                return permissionChecker.isGranted(READ_CONTACTS);
            case PERMISSION_EXTERNAL_STORAGE:
                return permissionChecker.isGranted(WRITE_EXTERNAL_STORAGE);
            default:
                return true;
        }
    }

    /**
     * An empty list counts as met; the first failing condition ends the loop.
     */
    private boolean allConditionsMet(List<PlateCondition> items) {
        for (PlateCondition itemsValue : items) {
            if (!itemsValue.isSatisfied(context)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The caller builds the default item before the check, even when it isn't needed.
     */
    private void ensureEventItem(Plate plate, Event event, PlateCondition plateItem) {
        List<PlateCondition> items = plate.getItems();
        if (!hasEventItem(items, event)) {
            addItem(plate, plateItem);
        }
    }

    private void addItem(Plate plate, PlateCondition item) {
        // Copies the list, appends to the copy and stores it through setItems, so the list
        // returned by getItems is never modified in place.
        List<PlateCondition> items = new ArrayList<>(plate.getItems());
        items.add(item);
        plate.setItems(items);
    }

    /**
     * Only CounterRule conditions are considered; other condition kinds never count as an event
     * item.
     */
    private boolean hasEventItem(List<PlateCondition> items, Event event) {
        for (PlateCondition plateItem : items) {
            if (plateItem instanceof CounterRule) {
                if (((CounterRule) plateItem).getEvent() == event) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Default abandon counter for plates lacking one. Its persistent and session stores are both
     * keyed by the plate's pref key and the event name.
     */
    private PlateCondition createAbandonedItem(String plateName, ConfigProvider prefs) {
        return new CounterRule(
                0,
                0,
                Event.ABANDONED,
                new PlateCounter.DateCounter(prefs.getPlateStorage(plateName, Event.ABANDONED.name()), 1),
                prefs.getSessionPlateStorage(plateName, Event.ABANDONED.name())
        );
    }

    /**
     * Mirror of createAbandonedItem for POSTPONED.
     */
    private PlateCondition createPostponedItem(String plateName, ConfigProvider prefs) {
        return new CounterRule(
                0,
                0,
                Event.POSTPONED,
                new PlateCounter.DateCounter(prefs.getPlateStorage(plateName, Event.POSTPONED.name()), 1),
                prefs.getSessionPlateStorage(plateName, Event.POSTPONED.name())
        );
    }

    private PlateCondition createRootItem(String plateName, ConfigProvider prefs) {
        // Every LastPlateRule created here uses the one store returned for "_root" and carries its
        // own plate key.
        return new LastPlateRule(plateName, prefs.getPlateStorage("_root", ""), timeUtils);
    }

    @Keep
    private String getLocation() {
        // Example: MESSAGE_LIST_HEADER becomes "message_list_header"; Locale.ENGLISH keeps the
        // lowercasing independent of the device locale.
        return currentPlate == null ? "" : currentPlate.getLocation().toString().toLowerCase(Locale.ENGLISH);
    }

    @Keep
    private int getTimesShown() {
        // Returns the period count of the last IMPRESSION CounterRule in the list, or 0 when there
        // is no plate or no such rule.
        if (currentPlate == null) {
            return 0;
        }
        int shownCount = 0;
        for (PlateCondition next : currentPlate.getItems()) {
            if (next instanceof CounterRule) {
                CounterRule plateItem = (CounterRule) next;
                if (plateItem.getEvent() == Event.IMPRESSION) {
                    shownCount = plateItem.getPeriod().getCount();
                }
            }
        }
        return shownCount;
    }

    @Keep
    private int getShowSequenceIndex() {
        // Returns -1 when there is no plate or no SequencePlateCondition; when there are several,
        // the last one's index wins.
        if (currentPlate == null) {
            return -1;
        }
        int showSequence = ContextUtils.getSequenceNumber(context);
        int showIndex = -1;
        for (PlateCondition next : currentPlate.getItems()) {
            if (next instanceof SequencePlateCondition) {
                SequencePlateCondition plateItem = (SequencePlateCondition) next;
                showIndex = plateItem.getSequence().getIndexWithinSequence(showSequence);
            }
        }
        return showIndex;
    }

    /**
     * Returns the application context, so the AnalyticsContext checks in the handlers test the
     * application object, not the context given to the constructor.
     */
    @Keep
    public Context getContext() {
        return context.getApplicationContext();
    }

    @Keep
    private Plate getPlate() {
        return currentPlate;
    }

    // region PanelNameProvider
    static class PanelNameProvider implements Formatter<String> {
        private final Plate plate;
        /**
         * Set only by format, and stays false until format has run.
         */
        private boolean wasEmpty;

        PanelNameProvider(Plate plate) {
            this.plate = plate;
        }

        @Override
        public String format(String format) {
            if (plate == null) {
                wasEmpty = true;
                return "";
            }

            return plate.getName();
        }

        public boolean isEmpty() {
            return wasEmpty;
        }
    }
    // endregion

    // region creating plates
    private Plate createContactsPlate() {
        return createPlate(PERMISSION_CONTACTS, READ_CONTACTS);
    }

    private Plate createStoragePlate() {
        return createPlate(PERMISSION_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The plate id is the type's string form. All six conditions use stores keyed by the type's
     * pref key and the event name.
     */
    private Plate createPlate(PlateType type, Permission permission) {
        NavigablePlate plate = new NavigablePlate();
        plate.setType(type);
        plate.setPlateId(type.toString());
        // LAUNCH and IMPRESSION rules are backed by VersionCounter, with bounds 5 to
        // Integer.MAX_VALUE and 0 to AppConfig.retryCount. ACTION, POSTPONED and ABANDONED rules
        // are backed by DateCounter with zero bounds.
        plate.setItems(Arrays.asList(
                createCountItem(type, 5, Integer.MAX_VALUE, LAUNCH),
                createCountItem(type, 0, AppConfig.retryCount, IMPRESSION),
                createItem(type, ACTION),
                createPermissionItem(permission),
                createItem(type, POSTPONED),
                createItem(type, ABANDONED)
        ));

        return plate;
    }

    private PlateCondition createItem(PlateType plateType, Event event) {
        return new CounterRule(
                0,
                0,
                event,
                new PlateCounter.DateCounter(prefs.getPlateStorage(plateType.getPrefKey(), event.name()), 1, 0),
                prefs.getSessionPlateStorage(plateType.getPrefKey(), event.name())
        );
    }

    private PlateCondition createCountItem(PlateType plateType, int min, int max, Event event) {
        return new CounterRule(
                min,
                max,
                event,
                new PlateCounter.VersionCounter(prefs.getPlateStorage(plateType.getPrefKey(), event.name())),
                prefs.getSessionPlateStorage(plateType.getPrefKey(), event.name())
        );
    }

    private PlateCondition createPermissionItem(Permission permission) {
        // A single condition that compares the value at the permission's provider path with the
        // string "false".
        return new ConditionRule(singletonList(new Condition(
                PermissionProvider.permissionPath(permission),
                Condition.Clause.EQUAL,
                String.valueOf(false)
        )));
    }
    // endregion
}
